/*
 * Each case gets a fresh ForumServer built from the seed file plus optional lines, with module 1
 * of the app's config pointing at it. Helpers start activities, wait out their background work
 * with settle, and read cards and lists by view id; call settle after anything that starts tasks
 * and before asserting.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.attack.on.titan.anime.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;

import forum.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the app under Robolectric against the forum stand-in, started on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTest {
    /**
     * Set by startForum to the Robolectric application, cast to the app's context type.
     */
    protected ApplicationContext app;
    private ForumServer server;

    /**
     * Runs before each case; a case that needs other seed lines calls startForum again.
     */
    @Before
    public void startForum() throws Exception {
        startForum(new String[0]);
    }

    /** (Re)starts the stand-in with its seed plus the given lines, and points module 1 at it. */
    protected void startForum(String... extraSeed) throws Exception {
        // Stops any running server first, so a second call within one case replaces it.
        stopForum();
        // The path is relative to the working directory; extra lines go after the seed file's own
        // lines.
        List<String> seed = new ArrayList<>(Files.readAllLines(Path.of("stubs/server/forum/forum-seed.txt")));
        seed.addAll(Arrays.asList(extraSeed));
        server = new ForumServer(seed);
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // start(0) asks for a free port and returns the one it bound, which the URL then uses.
        app.configManager.config.ForumModules.put(1L, "http://127.0.0.1:" + server.start(0));
    }

    @After
    public void stopForum() {
        // server is null when none was ever started, for example when startForum failed before
        // assigning it.
        if (server != null)
            server.stop();
    }

    /** Waits for the background tasks started so far and runs what they hand to the UI thread. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            // An empty task on the one-thread queue completes only after every task queued before
            // it. Idling the main looper then runs the posted onPostExecute calls, and these may
            // start further tasks, which is why there are four rounds. Chains deeper than four
            // rounds are not waited for, and a stall longer than 20 seconds fails with a timeout.
            BackgroundTask.EXECUTOR.submit(() -> { }).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        // setup brings the activity to the resumed and visible state before settle runs.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected Intent moduleIntent(Class<? extends Activity> screen) {
        // Module 1 is the module that startForum points at the server.
        return new Intent(app, screen).putExtra("ARG_MODULE_ID", 1L);
    }

    protected MainActivity startMain() throws Exception {
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /** The texts of the views with that id under the view, in order. */
    protected static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        // Searches depth first, parent before children; a matching view must be a TextView or the
        // cast fails.
        if (view.getId() == id)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        return texts;
    }

    /** A forum_list's items as "label / value", as its rows show them. */
    protected static List<String> items(View root) {
        ListView list = root.findViewById(android.R.id.list);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes each row inflate fresh; every row must hold both text1 and
            // text2.
            View row = list.getAdapter().getView(i, null, list);
            items.add(texts(row, android.R.id.text1).get(0) + " / " + texts(row, android.R.id.text2).get(0));
        }
        // Also checks that the empty view is shown exactly when there are no items.
        assertEquals(items.isEmpty(), list.getEmptyView().getVisibility() == View.VISIBLE);
        return items;
    }

    protected static List<String> rows(Activity activity, int card) {
        return texts(activity.findViewById(card), R.id.row_label);
    }

    protected static String title(Activity activity, int card) {
        // Fails with an index error when the card has no header title.
        return texts(activity.findViewById(card), R.id.card_header_title).get(0);
    }

    /** Taps the card's row with that label. */
    protected static void tap(Activity activity, int card, String label) {
        ViewGroup cardView = activity.findViewById(card);
        // Only the card's direct children are searched, and the first one containing the label is
        // clicked.
        for (int i = 0; i < cardView.getChildCount(); i++)
            if (texts(cardView.getChildAt(i), R.id.row_label).contains(label)) {
                cardView.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError("no row " + label);
    }

    /** Saves credentials for module 1, as a sign in does. */
    protected void saveCredentials(String userName, String password) {
        // Nothing is signed in here; screens started afterwards read the stored pair.
        app.forumCredentialStore.setUsername(app.forumSessionStore.getAccount(1), userName);
        app.forumCredentialStore.setPassword(app.forumSessionStore.getAccount(1), password);
    }
}
