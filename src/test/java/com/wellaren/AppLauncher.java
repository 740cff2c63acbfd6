/*
 * Signs in when forum.user is given, launches MainActivity against the local forum, and prints
 * each card.
 */
package com.wellaren;

import com.attack.on.titan.anime.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;

/**
 * The start, not a test (the plain mvn test leaves it out): starts the forum stand-in, launches
 * MainActivity on it under Robolectric as its host, and prints what the account screen shows.
 * mvn test -Dtest=AppLauncher [-Dforum.user=eren -Dforum.password=titan]
 */
public class AppLauncher extends ForumTest {

    @Test
    public void launch() throws Exception {
        // forum.password is passed on as read, which is null when it is unset.
        if (System.getProperty("forum.user") != null)
            saveCredentials(System.getProperty("forum.user"), System.getProperty("forum.password"));
        MainActivity main = startMain();
        // Prints one line per card: the title, a colon, then the labels joined by commas, such as
        // Account: Sign in, Sign up for a guest.
        for (int card : new int[] {R.id.card_account, R.id.card_forum})
            System.out.println(title(main, card) + ": " + String.join(", ", rows(main, card)));
    }
}
