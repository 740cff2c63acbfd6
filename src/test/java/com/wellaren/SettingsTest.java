/*
 * Starts ForumSettingsActivity for one module at a time and edits its signature preference,
 * checking each module's own key in the default shared preferences.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.c.forumaccount.ForumSettingsFragment;

import org.junit.Test;

public class SettingsTest extends ForumTest {

    @Test
    public void eachModuleKeepsItsOwnSignature() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Each signature call starts a new activity; setting module 1's text leaves module 2's key
        // unset.
        signature(1).setText("Shinzou wo sasageyo");
        assertNull(preferences.getString("FORUM_SETTINGS_SIGNATURE_2", null));
        signature(2).setText("Tatakae");
        assertEquals("Shinzou wo sasageyo", preferences.getString("FORUM_SETTINGS_SIGNATURE_1", null));
        assertEquals("Tatakae", preferences.getString("FORUM_SETTINGS_SIGNATURE_2", null));
        // A fresh screen for module 1 reads back the text stored for it.
        assertEquals("Shinzou wo sasageyo", signature(1).getText());
    }

    @Test
    public void withoutAModuleIdTheScreenFinishes() throws Exception {
        // The intent carries no ARG_MODULE_ID at all, rather than a zero value.
        assertTrue(start(ForumSettingsActivity.class, new Intent(app, ForumSettingsActivity.class)).isFinishing());
    }

    private EditTextPreference signature(long moduleId) throws Exception {
        ForumSettingsActivity settings = start(ForumSettingsActivity.class,
                new Intent(app, ForumSettingsActivity.class).putExtra("ARG_MODULE_ID", moduleId));
        ForumSettingsFragment fragment = (ForumSettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // The key is the signature prefix plus the module id, for example
        // FORUM_SETTINGS_SIGNATURE_2 for module 2.
        return (EditTextPreference) fragment.findPreference("FORUM_SETTINGS_SIGNATURE_" + moduleId);
    }
}
