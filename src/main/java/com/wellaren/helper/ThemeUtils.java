/*
 * Colours an activity from the shared config: the window background takes one of two theme
 * colours, and the action bar gets a colour parsed from the config string.
 */
package com.wellaren.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;

import com.attack.on.titan.anime.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ConfigManager;

public final class ThemeUtils {

    /** The app config's colours: the window's background (PrimaryBgColor) and the action bar's. */
    public static void applyTheme(Activity activity) {
        ConfigManager.Config config = ((ApplicationContext) activity.getApplicationContext()).configManager.config;
        // Only the exact string "DARK" picks the dark colour; any other value, including a
        // different case, gives the light one.
        activity.getWindow().getDecorView().setBackgroundColor(activity.getResources().getColor(
                config.PrimaryBgColor.equals("DARK") ? R.color.theme_dark_bg : R.color.theme_light_bg));
        // Skipped for activities without an AppCompat action bar; Color.parseColor throws
        // IllegalArgumentException on a string it can't parse.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null)
            ((AppCompatActivity) activity).getSupportActionBar()
                    .setBackgroundDrawable(new ColorDrawable(Color.parseColor(config.ActionBarBgColor)));
    }
}
