/*
 * Fills in and submits the sign-in and sign-up screens and checks the toasts and whether the
 * screen finishes. When a screen is opened from the account card, it also checks that MainActivity
 * shows the new user once the result is handed back.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.attack.on.titan.anime.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SignInTest extends ForumTest {

    @Test
    public void signInFromTheAccountCardShowsTheSignedInCard() throws Exception {
        // A correct pair is saved, and the card switches to that user's title and rows.
        MainActivity main = startMain();
        fromTheCard(main, "Sign in", ForumSignInActivity.class, "mikasa", "scarf", "");
        assertEquals("scarf", app.forumCredentialStore.getPassword(app.forumSessionStore.getAccount(1)));
        assertEquals("mikasa", title(main, R.id.card_account));
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(main, R.id.card_account));
    }

    @Test
    public void wrongPasswordOrEmptyFieldSaysSoAndStays() throws Exception {
        ForumSignInActivity signIn = start(ForumSignInActivity.class, moduleIntent(ForumSignInActivity.class));
        // A wrong password and an empty one each toast their own message, and the screen stays
        // open after both.
        submit(signIn, "mikasa", "wrong", "");
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        submit(signIn, "mikasa", "", "");
        assertEquals("Enter a user name and a password", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void signUpANewNameShowsThatUser() throws Exception {
        MainActivity main = startMain();
        // A free name signs up and signs in at once, so the card takes it as its title.
        fromTheCard(main, "Sign up", ForumSignUpActivity.class, "hange", "goggles", "hange@survey.corps");
        assertEquals("hange", title(main, R.id.card_account));
    }

    @Test
    public void signUpRefusesATakenName() throws Exception {
        ForumSignUpActivity signUp = start(ForumSignUpActivity.class, moduleIntent(ForumSignUpActivity.class));
        // A taken name is refused with a toast that names it, and the screen stays open.
        submit(signUp, "eren", "other", "");
        assertEquals("The user name eren is taken", ShadowToast.getTextOfLatestToast());
        assertFalse(signUp.isFinishing());
    }

    /** Opens the screen from the account card's row, submits it, and hands its result back. */
    private static void fromTheCard(MainActivity main, String row, Class<? extends Activity> screen, String userName,
            String password, String email) throws Exception {
        tap(main, R.id.card_account, row);
        // Robolectric does not pass results between activities, so the request is read here and
        // the result code is fed back by hand.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity opened = start(screen, request.intent);
        submit(opened, userName, password, email);
        // A successful submit must finish the opened screen.
        assertTrue(opened.isFinishing());
        // Only the result code is returned, with no data; settle then runs the reload that the
        // result starts.
        shadowOf(main).receiveResult(request.intent, shadowOf(opened).getResultCode(), null);
        settle();
    }

    /**
     * All three fields are filled on both screens, so each layout must hold user_name, password
     * and email; settle waits for the request the submit starts.
     */
    private static void submit(Activity screen, String userName, String password, String email) throws Exception {
        ((EditText) screen.findViewById(R.id.user_name)).setText(userName);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        screen.findViewById(R.id.submit).performClick();
        settle();
    }
}
