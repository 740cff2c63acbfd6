/*
 * Flags copied from the config call's data by ForumSessionStore.loadConfig; an absent key stays
 * null.
 */
package com.wellaren.data.forum;

/** The forum's configuration as it gives it: each flag "1" when on. */
public final class ForumConfig {
    public String signUpEnabled;
    public String guestPeopleEnabled;
    public String guestSearchEnabled;
    public String messagingEnabled;
    public String conversationEnabled;
    public String restricted;
}
