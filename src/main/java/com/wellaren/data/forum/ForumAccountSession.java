/*
 * Mutable per-module state that ForumSessionStore creates once per module id and updates as calls
 * succeed. Each feature check is true only for the string "1" and reports false until loadConfig
 * has set forumConfig.
 */
package com.wellaren.data.forum;

import com.wellaren.manager.ForumClient;

/**
 * One forum module's session: the forum's configuration, the signed-in user (null for a guest),
 * the session token and the client that talks to the forum.
 */
public final class ForumAccountSession {
    public final long moduleId;
    public ForumConfig forumConfig;
    public ForumUser user;
    /**
     * Token sent with every call; null until a sign in succeeds, and null again after signOut.
     */
    public String session;
    public ForumClient client;

    public ForumAccountSession(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchAllowed() {
        return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
    }

    public boolean isMessagingSupported() {
        return forumConfig != null && "1".equals(forumConfig.messagingEnabled);
    }

    public boolean isConversationSupported() {
        return forumConfig != null && "1".equals(forumConfig.conversationEnabled);
    }

    public boolean isRestricted() {
        return forumConfig != null && "1".equals(forumConfig.restricted);
    }
}
