/*
 * Built by ForumSessionStore.getUserProfile; the dates come from millisecond timestamps, and
 * customFields from the label and value items of the fields array.
 */
package com.wellaren.data.forum;

import com.wellaren.data.ProfileRow;

import java.util.Date;
import java.util.List;

/** A user's profile; a field the forum does not give stays null. */
public final class ProfileData {
    public String userName;
    public String avatarUrl;
    public Boolean isOnline;
    public Date lastActivityDate;
    public Date registerDate;
    public Integer postCount;
    public Integer followingCount;
    public Integer followerCount;
    public List<ProfileRow> customFields;
}
