package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.attack.on.titan.anime.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class StatisticsTest extends ForumTest {

    @Test
    public void statisticsFromTheForumCardShowTheForumsCounts() throws Exception {
        saveCredentials("eren", "titan");
        MainActivity main = startMain();
        tap(main, R.id.card_forum, "Statistics");
        ForumStatisticsActivity statistics = start(ForumStatisticsActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("Statistics", title(statistics, R.id.card_statistics_stats));
        assertEquals(Arrays.asList("Threads", "Posts", "Members", "Active members", "Members online", "Guests online"),
                rows(statistics, R.id.card_statistics_stats));
        assertEquals(Arrays.asList("2", "5", "4", "1", "1", "0"),
                texts(statistics.findViewById(R.id.card_statistics_stats), R.id.row_value));

        app.forumSessionStore.signUp(1, "hange", "goggles", "");
        shadowOf(statistics).clickMenuItem(R.id.menu_refresh);
        settle();
        tap(statistics, R.id.card_statistics_stats, "Members");
        assertEquals("5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restrictedForumAnswersAGuestWithItsMessage() throws Exception {
        startForum("config|restricted=1");
        ForumStatisticsActivity statistics = start(ForumStatisticsActivity.class, moduleIntent(ForumStatisticsActivity.class));
        assertEquals(View.VISIBLE, statistics.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, statistics.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("Sign in to see the statistics", ShadowToast.getTextOfLatestToast());
    }
}
