/*
 * HTTP transport for one forum address: call builds a form-encoded body that starts with the
 * token, posts it to the address plus "/" plus the call name, and parses the whole response as one
 * JSON object. Each call opens and closes its own connection.
 */
package com.wellaren.manager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Talks to one forum over HTTP: a call's form fields go out, a JSON object comes back. */
public final class ForumClient {
    private final String address;

    public ForumClient(String address) {
        this.address = address;
    }

    /** Posts the call with the session token and the fields (name, value, ...; null values left out). */
    public JSONObject call(String name, String token, String... fields) throws IOException, JSONException {
        // A null token is sent with an empty value, so the token key is always present.
        StringBuilder body = new StringBuilder("token=").append(token == null ? "" : URLEncoder.encode(token, "UTF-8"));
        // The i + 1 bound skips a trailing name that has no value. For example, token "t1" with
        // fields ("name", "a b", "id", null) gives token=t1&name=a+b.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (fields[i + 1] != null)
                body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address + "/" + name).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // An error status of 400 or above makes getInputStream throw IOException, which
            // reaches the caller.
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }
}
