/*
 * Opens each list screen as a user would, or directly in the case of search, and compares its
 * rows, as label / value pairs, with what the default seed holds.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.attack.on.titan.anime.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumSearchActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ListScreensTest extends ForumTest {

    @Test
    public void messagesAndConversationsAreTheSignedInUsers() throws Exception {
        // Messages and conversations belong to whoever is signed in.
        saveCredentials("eren", "titan");
        MainActivity main = startMain();
        assertEquals(Arrays.asList("Training at dawn / mikasa", "Map of the outer wall / armin"),
                open(main, R.id.card_account, "Messages", ForumMessageActivity.class));
        assertEquals(Arrays.asList("Expedition plans / eren, mikasa, armin", "Cleaning duty / levi, eren"),
                open(main, R.id.card_account, "Conversations", ForumConversationActivity.class));

        // signOut and then setCredentials switch the session to another user without going through
        // the sign-in screen.
        app.forumSessionStore.signOut(1);
        app.forumSessionStore.setCredentials("mikasa", "scarf");
        main = startMain();
        assertEquals(Arrays.asList("Thanks for the scarf / eren"),
                open(main, R.id.card_account, "Messages", ForumMessageActivity.class));
        assertEquals(Arrays.asList("Expedition plans / eren, mikasa, armin"),
                open(main, R.id.card_account, "Conversations", ForumConversationActivity.class));
    }

    @Test
    public void peopleAreTheForumsMembers() throws Exception {
        // People lists every seeded member, with a number as the value of each row.
        assertEquals(Arrays.asList("eren / 2", "mikasa / 1", "armin / 2", "levi / 0"),
                open(startMain(), R.id.card_forum, "People", ForumPeopleActivity.class));
    }

    @Test
    public void searchListsTheMatchingTopicsOrTheEmptyView() throws Exception {
        // Matches reach post text as well as titles and ignore case; each result shows the topic
        // and the user who started it.
        assertEquals(Arrays.asList("Who is the Colossal Titan? / armin", "Best gear for the walls / eren"), search("titan"));
        assertEquals(Arrays.asList("Best gear for the walls / eren"), search("spare blades"));
        // No match gives an empty list, and items confirms that the empty view is showing.
        assertEquals(Arrays.asList(), search("zeke"));
    }

    private List<String> open(MainActivity main, int card, String row, Class<? extends Activity> screen) throws Exception {
        // The started intent is launched unchanged, so its extras reach the list screen.
        tap(main, card, row);
        return items(start(screen, shadowOf(app).getNextStartedActivity()).findViewById(android.R.id.content));
    }

    private List<String> search(String query) throws Exception {
        // Search is started straight from a module intent carrying the query extra.
        return items(start(ForumSearchActivity.class, moduleIntent(ForumSearchActivity.class)
                .putExtra("ARG_SEARCH_QUERY", query)).findViewById(android.R.id.content));
    }
}
