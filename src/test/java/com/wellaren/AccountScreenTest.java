package com.wellaren;

import static org.junit.Assert.assertEquals;

import com.attack.on.titan.anime.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;

public class AccountScreenTest extends ForumTest {

    @Test
    public void guestSeesSignInSignUpPeopleAndStatistics() throws Exception {
        MainActivity main = startMain();
        assertEquals("Account", title(main, R.id.card_account));
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(main, R.id.card_account));
        assertEquals(Arrays.asList("People", "Statistics"), rows(main, R.id.card_forum));
    }
}
