/*
 * Profile screen hosting ForumProfilePagerFragment, which receives the launching intent's extras
 * as its arguments.
 */
package com.wellaren.activity.forum;

import android.support.v4.app.Fragment;

import com.wellaren.activity.FragmentHostActivity;
import com.wellaren.c.forumaccount.ForumProfilePagerFragment;

public final class ForumProfileActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new ForumProfilePagerFragment();
    }
}
