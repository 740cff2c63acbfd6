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
        MainActivity main = startMain();
        tap(main, R.id.card_account, "Sign in");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ForumSignInActivity signIn = start(ForumSignInActivity.class, request.intent);
        submit(signIn, "mikasa", "scarf", "");
        assertTrue(signIn.isFinishing());
        assertEquals("scarf", app.forumCredentialStore.getPassword(app.forumSessionStore.getAccount(1)));

        shadowOf(main).receiveResult(request.intent, shadowOf(signIn).getResultCode(), null);
        settle();
        assertEquals("mikasa", title(main, R.id.card_account));
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(main, R.id.card_account));
    }

    @Test
    public void wrongPasswordOrEmptyFieldSaysSoAndStays() throws Exception {
        ForumSignInActivity signIn = start(ForumSignInActivity.class, moduleIntent(ForumSignInActivity.class));
        submit(signIn, "mikasa", "wrong", "");
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        submit(signIn, "mikasa", "", "");
        assertEquals("Enter a user name and a password", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void signUpANewNameShowsThatUser() throws Exception {
        MainActivity main = startMain();
        tap(main, R.id.card_account, "Sign up");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ForumSignUpActivity signUp = start(ForumSignUpActivity.class, request.intent);
        submit(signUp, "hange", "goggles", "hange@survey.corps");
        assertTrue(signUp.isFinishing());

        shadowOf(main).receiveResult(request.intent, shadowOf(signUp).getResultCode(), null);
        settle();
        assertEquals("hange", title(main, R.id.card_account));
    }

    @Test
    public void signUpRefusesATakenName() throws Exception {
        ForumSignUpActivity signUp = start(ForumSignUpActivity.class, moduleIntent(ForumSignUpActivity.class));
        submit(signUp, "eren", "other", "");
        assertEquals("The user name eren is taken", ShadowToast.getTextOfLatestToast());
        assertFalse(signUp.isFinishing());
    }

    private static void submit(Activity screen, String userName, String password, String email) throws Exception {
        ((EditText) screen.findViewById(R.id.user_name)).setText(userName);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        screen.findViewById(R.id.submit).performClick();
        settle();
    }
}
