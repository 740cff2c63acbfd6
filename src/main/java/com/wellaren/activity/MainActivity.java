/*
 * Launcher screen hosting the forum account fragment for the first module in the config's
 * ForumModules, ignoring the intent's extras. When a sign in or sign up returns successfully, it
 * forwards the result to that fragment and rebuilds the options menu.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.c.forumaccount.ForumAccountFragment;
import com.wellaren.context.ApplicationContext;

/** The launcher: the account screen of the forum module that the app's config names first. */
public final class MainActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new ForumAccountFragment();
    }

    @Override
    protected Bundle getFragmentArguments() {
        Bundle arguments = new Bundle();
        // ForumModules is a LinkedHashMap, so iteration gives its first id; the config must name
        // at least one module, or next() throws NoSuchElementException.
        arguments.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).configManager.config
                .ForumModules.keySet().iterator().next());
        return arguments;
    }

    /** Rebuilds the options menu, so that search shows or hides for the account as it is now. */
    public void refreshNavigation() {
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sign in (3) or sign up (7) that succeeded: the account fragment reloads on request 111.
        if (resultCode == RESULT_OK && (requestCode == 3 || requestCode == 7)) {
            // The hosted fragment is found by the container FragmentHostActivity.onCreate added it
            // to.
            getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, resultCode, data);
            refreshNavigation();
        }
    }
}
