/*
 * Opens ForumProfileActivity for a named user or, when no name is given, for the signed-in user,
 * then checks the stats card, the toasts, and the post tabs held in a pager of child fragments.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.attack.on.titan.anime.R;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.c.forumaccount.ProfilePostsFragment;
import com.wellaren.context.DisplayMode;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ProfileTest extends ForumTest {

    @Test
    public void namedUsersProfileWithCustomFieldsAndALongValue() throws Exception {
        // Custom fields follow the built-in rows; values 1 and 2 are left unchecked.
        ForumProfileActivity profile = open("eren");
        assertEquals("eren", title(profile, R.id.card_profile_stats));
        assertEquals(Arrays.asList("Online", "Last activity", "Registered", "Posts", "Following", "Followers",
                "Regiment", "Motto"), rows(profile, R.id.card_profile_stats));
        List<String> values = texts(profile.findViewById(R.id.card_profile_stats), R.id.row_value);
        // The motto is cut to 19 characters plus three dots, and tapping its row toasts the full
        // text.
        assertEquals(Arrays.asList("No", "2", "2", "2", "Survey Corps", "If you win, you liv..."),
                Arrays.asList(values.get(0), values.get(3), values.get(4), values.get(5), values.get(6), values.get(7)));
        tap(profile, R.id.card_profile_stats, "Motto");
        assertEquals("If you win, you live. If you lose, you die.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownProfileWhenNoneIsNamedSignsInWithSavedCredentials() throws Exception {
        // A null name falls back to the saved credentials, so this user shows as online.
        saveCredentials("eren", "titan");
        ForumProfileActivity profile = open(null);
        assertEquals("eren", title(profile, R.id.card_profile_stats));
        assertEquals("Yes", texts(profile.findViewById(R.id.card_profile_stats), R.id.row_value).get(0));
        assertEquals(Arrays.asList("Best gear for the walls / Which blades hold up best against a titan's nape?"),
                posts(profile, DisplayMode.ProfileDisplayMode.StartedBy));
    }

    @Test
    public void unknownUserGivesTheEmptyView() throws Exception {
        // An unknown name shows the empty view and a No such user toast.
        ForumProfileActivity profile = open("zeke");
        assertEquals(View.VISIBLE, profile.findViewById(R.id.empty).getVisibility());
        assertEquals("No such user", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postTabsListTheTopicsStartedAndTheReplies() throws Exception {
        ForumProfileActivity armin = open("armin");
        // armin has one topic started and one reply; the reply row pairs the topic title with the
        // text of the reply.
        assertEquals(Arrays.asList("Who is the Colossal Titan? / It kicked the wall of Shiganshina and vanished."),
                posts(armin, DisplayMode.ProfileDisplayMode.StartedBy));
        assertEquals(Arrays.asList("Best gear for the walls / Ask the Garrison, they keep the spare blades."),
                posts(armin, DisplayMode.ProfileDisplayMode.RepliedBy));
        ForumProfileActivity levi = open("levi");
        // A user with no posts gives empty lists on both tabs, and items also checks each tab's
        // empty view.
        assertEquals(Arrays.asList(), posts(levi, DisplayMode.ProfileDisplayMode.StartedBy));
        assertEquals(Arrays.asList(), posts(levi, DisplayMode.ProfileDisplayMode.RepliedBy));
    }

    @Test
    public void searchFromTheProfileOpensResults() throws Exception {
        ForumProfileActivity profile = open("eren");
        ((SearchView) shadowOf(profile).getOptionsMenu().findItem(R.id.menu_search).getActionView())
                .setQuery("walls", true);
        // Submitting a query from the profile's menu opens search with that query.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("walls", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    private ForumProfileActivity open(String userName) throws Exception {
        // The name extra is added even when it is null, which covers the own-profile case.
        return start(ForumProfileActivity.class, moduleIntent(ForumProfileActivity.class).putExtra("ARG_USER_NAME", userName));
    }

    /** Shows the posts tab of that mode and returns its items. */
    private static List<String> posts(ForumProfileActivity profile, DisplayMode.ProfileDisplayMode mode) throws Exception {
        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(mode.ordinal() + 1);
        // settle lets the tab just selected, page ordinal + 1, finish its load before it is read.
        settle();
        // A ViewPager keeps neighbouring pages alive, so the tab is matched by its mode argument
        // instead of by position; enums compare by identity.
        for (Fragment tab : profile.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().getFragments())
            if (tab instanceof ProfilePostsFragment && tab.getArguments().getSerializable("ARG_DISPLAY_MODE") == mode)
                return items(tab.getView());
        // Reached when no posts tab of that mode is among the content fragment's children.
        throw new AssertionError("no tab " + mode);
    }
}
