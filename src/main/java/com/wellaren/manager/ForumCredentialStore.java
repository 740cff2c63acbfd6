/*
 * Persists each module's user name and password in a private SharedPreferences file, keyed by the
 * session's moduleId, such as USERNAME_5 and PASSWORD_5 for module 5. ForumSignInActivity writes
 * both after a successful sign in; apply saves them asynchronously.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccountSession;

/** The user name and password saved for each forum module, kept across restarts. */
public final class ForumCredentialStore {
    private final SharedPreferences preferences;

    public ForumCredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUsername(ForumAccountSession account) {
        return preferences.getString("USERNAME_" + account.moduleId, null);
    }

    public String getPassword(ForumAccountSession account) {
        return preferences.getString("PASSWORD_" + account.moduleId, null);
    }

    /** Null removes the saved name. */
    public void setUsername(ForumAccountSession account, String username) {
        preferences.edit().putString("USERNAME_" + account.moduleId, username).apply();
    }

    public void setPassword(ForumAccountSession account, String password) {
        // As with setUsername, a null password removes the stored value.
        preferences.edit().putString("PASSWORD_" + account.moduleId, password).apply();
    }
}
