/*
 * Filled by ForumSessionStore.getStatistics from the statistics call's keys, such as threads and
 * guests.
 */
package com.wellaren.data.forum;

/** The forum's figures; one the forum does not give stays null. */
public final class ForumStatistics {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
