/*
 * User built by signIn from the response's user object; avatarUrl may be null.
 */
package com.wellaren.data.forum;

public final class ForumUser {
    public String userId;
    public String userName;
    public String avatarUrl;
}
