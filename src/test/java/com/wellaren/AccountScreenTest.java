/*
 * Drives MainActivity's account and forum cards through the ForumTest helpers: each case seeds the
 * forum or the saved credentials, starts the screen, lets its loading settle, then reads the
 * cards' row labels or the activities they start. holdTasks pins the single background thread so a
 * case can look at the screen while it is still loading.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

import com.attack.on.titan.anime.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumAccountSession;
import com.wellaren.task.BackgroundTask;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class AccountScreenTest extends ForumTest {

    /**
     * Without saved credentials, the default seed shows the guest rows on both cards.
     */
    @Test
    public void guestSeesSignInSignUpPeopleAndStatistics() throws Exception {
        MainActivity main = startMain();
        assertEquals("Account", title(main, R.id.card_account));
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(main, R.id.card_account));
        assertEquals(Arrays.asList("People", "Statistics"), rows(main, R.id.card_forum));
    }

    @Test
    public void savedCredentialsSignInOnTheDarkLayout() throws Exception {
        // Config and credentials are set before startMain, so the first build and load already use
        // them; the signed-in card takes the user name as its title.
        app.configManager.config.PrimaryBgColor = "DARK";
        saveCredentials("eren", "titan");
        MainActivity main = startMain();
        assertEquals("eren", title(main, R.id.card_account));
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(main, R.id.card_account));
        // The dark colour is read off the background of the content fragment's root view.
        assertEquals(main.getResources().getColor(R.color.theme_dark_bg),
                ((ColorDrawable) main.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()
                        .getBackground()).getColor());
    }

    @Test
    public void wrongSavedPasswordLeavesTheGuestCard() throws Exception {
        // A rejected saved password leaves the guest rows instead of the signed-in ones.
        saveCredentials("eren", "wrong");
        MainActivity main = startMain();
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(main, R.id.card_account));
    }

    @Test
    public void rowsFollowTheForumsFlags() throws Exception {
        // startForum restarts the server with one extra config line: sign up off drops Sign up,
        // guest people off hides People from guests, and messaging off drops Messages.
        startForum("config|signUpEnabled=0|guestPeopleEnabled=0|messagingEnabled=0");
        MainActivity main = startMain();
        assertEquals(Arrays.asList("Sign in"), rows(main, R.id.card_account));
        assertEquals(Arrays.asList("Statistics"), rows(main, R.id.card_forum));

        // A new startMain builds a fresh activity that signs in with the saved pair, and People
        // comes back for the signed-in user.
        saveCredentials("eren", "titan");
        main = startMain();
        assertEquals(Arrays.asList("Conversations", "Profile", "Sign out"), rows(main, R.id.card_account));
        assertEquals(Arrays.asList("People", "Statistics"), rows(main, R.id.card_forum));
    }

    @Test
    public void restrictedForumHidesPeopleEvenSignedIn() throws Exception {
        // Unlike the guest flag, restricted hides People from a signed-in user too.
        startForum("config|restricted=1");
        saveCredentials("eren", "titan");
        assertEquals(Arrays.asList("Statistics"), rows(startMain(), R.id.card_forum));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        MainActivity main = startMain();
        tap(main, R.id.card_account, "Sign in");
        // Sign in and Sign up start for a result; Sign in uses request code 3.
        assertEquals(3, shadowOf(main).getNextStartedActivityForResult().requestCode);
        tap(main, R.id.card_account, "Sign up");
        assertEquals(ForumSignUpActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        saveCredentials("eren", "titan");
        main = startMain();
        // Each signed-in row is paired with the screen it opens; these start without a result, so
        // assertOpened reads them from the application shadow.
        Object[][] rows = {{"Messages", ForumMessageActivity.class}, {"Conversations", ForumConversationActivity.class},
                {"Profile", ForumProfileActivity.class}};
        for (Object[] row : rows) {
            tap(main, R.id.card_account, (String) row[0]);
            assertOpened((Class<?>) row[1]);
        }
        tap(main, R.id.card_forum, "People");
        assertOpened(ForumPeopleActivity.class);
        tap(main, R.id.card_forum, "Statistics");
        assertOpened(ForumStatisticsActivity.class);
        tap(main, R.id.card_account, "Profile");
        // The own profile is opened by name and by id, both as string extras; the seeded user's id
        // here is 1.
        Intent profile = assertOpened(ForumProfileActivity.class);
        assertEquals("eren", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
    }

    /**
     * Takes the next activity started through the application and checks its class and module 1; a
     * missing module extra reads as the default 0 and fails.
     */
    private Intent assertOpened(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    @Test
    public void signOutAsksThenEndsTheSession() throws Exception {
        saveCredentials("eren", "titan");
        MainActivity main = startMain();
        // The session object is fetched once and inspected after each dialog answer, so the checks
        // see changes made to it in place.
        ForumAccountSession account = app.forumSessionStore.getAccount(1);

        tap(main, R.id.card_account, "Sign out");
        // The negative answer keeps the user, and the server still counts one user online.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertNotNull(account.user);
        assertEquals(1, (int) app.forumSessionStore.getStatistics(1).data.totalOnline);

        tap(main, R.id.card_account, "Sign out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive answer clears the user and both saved credentials, and the server then
        // counts no one online.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(account.user);
        assertNull(app.forumCredentialStore.getUsername(account));
        assertNull(app.forumCredentialStore.getPassword(account));
        assertEquals(0, (int) app.forumSessionStore.getStatistics(1).data.totalOnline);
    }

    @Test
    public void refreshReloadsAndIgnoresATapWhileLoading() throws Exception {
        MainActivity main = startMain();
        CardViewNative accountCard = main.findViewById(R.id.card_account);
        Card first = accountCard.getCard();
        // The hold occupies the single worker, so the refresh task stays queued and the screen
        // stays mid-load.
        CountDownLatch hold = holdTasks();
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // The queue does not include the running hold, so a size of 1 means the second tap queued
        // nothing.
        assertEquals(1, BackgroundTask.EXECUTOR.getQueue().size());
        hold.countDown();
        settle();
        // The reload replaces the card object instead of only updating its rows.
        assertNotSame(first, accountCard.getCard());
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(main, R.id.card_account));
    }

    @Test
    public void searchShowsAfterTheFirstLoadAndOpensResults() throws Exception {
        // The hold starts before the activity is built, so its first load cannot finish while the
        // menu is checked.
        CountDownLatch hold = holdTasks();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        hold.countDown();
        settle();
        MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        ((SearchView) search.getActionView()).setQuery("titan", true);
        // Submitting the query started the search screen, with the query as an extra.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("titan", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    /** Keeps the background tasks started from now on waiting until the latch is counted down. */
    private static CountDownLatch holdTasks() {
        // Relies on the executor having one thread: this runnable blocks it, so every task queued
        // later waits, and without countDown settle's 20-second wait fails.
        CountDownLatch hold = new CountDownLatch(1);
        BackgroundTask.EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ex) {
                // A Runnable cannot throw a checked exception, so an interrupt is rethrown
                // unchecked.
                throw new RuntimeException(ex);
            }
        });
        return hold;
    }
}
