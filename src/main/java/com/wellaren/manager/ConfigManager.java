/*
 * Loads config.json from the app's assets once, in the constructor, and parses it into Config;
 * ApplicationContext keeps the single instance. A missing or malformed file is fatal, because the
 * constructor rethrows the failure as IllegalStateException.
 */
package com.wellaren.manager;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Reads the app's config file, assets/config.json: the theme colours and the forum modules. */
public final class ConfigManager {
    public final Config config;

    public ConfigManager(Context context) {
        try (InputStream in = context.getAssets().open("config.json")) {
            config = new Config(new JSONObject(new String(in.readAllBytes(), "UTF-8")));
        } catch (IOException | JSONException ex) {
            throw new IllegalStateException("config.json can't be read", ex);
        }
    }

    public static final class Config {
        /** "DARK" for the dark theme, anything else for the light one. */
        public String PrimaryBgColor;
        public String ActionBarBgColor;
        /** Forum module id -> the forum's address, in the file's order. */
        public final Map<Long, String> ForumModules = new LinkedHashMap<Long, String>();

        Config(JSONObject json) throws JSONException {
            // getString throws JSONException when a key is missing, which the constructor turns
            // into IllegalStateException.
            PrimaryBgColor = json.getString("PrimaryBgColor");
            ActionBarBgColor = json.getString("ActionBarBgColor");
            JSONObject modules = json.getJSONObject("ForumModules");
            // Module ids are JSON keys, so they arrive as strings and are parsed to long; a
            // non-numeric key throws NumberFormatException.
            for (Iterator<String> ids = modules.keys(); ids.hasNext(); ) {
                String id = ids.next();
                ForumModules.put(Long.parseLong(id), modules.getString(id));
            }
        }
    }
}
