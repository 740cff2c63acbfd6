/*
 * Builds the shared objects once at start-up and exposes them as public fields, which screens
 * reach by casting getApplicationContext. configManager is built first because the session store
 * takes it to look up each module's address.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.ForumCredentialStore;
import com.wellaren.manager.ForumSessionStore;

/**
 * The application: the app's config, the forum sessions and the saved credentials, shared by
 * every screen.
 */
public final class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumSessionStore forumSessionStore;
    public ForumCredentialStore forumCredentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco must be initialized before any of its views or image loads are used.
        Fresco.initialize(this);
        configManager = new ConfigManager(this);
        forumSessionStore = new ForumSessionStore(configManager);
        forumCredentialStore = new ForumCredentialStore(this);
    }

    /** Screens are opened from this context, which Android allows only into a new task. */
    @Override
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }
}
