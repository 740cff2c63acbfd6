/*
 * A map from module id to ForumAccountSession holds per-module state, while the username and
 * password fields are shared by all modules. The private call creates the module's ForumClient
 * lazily, and every public method goes through it. result copies the success and message envelope,
 * and on success number, rows or inline parsing fill data. signIn stores the token that later
 * calls send, and signOut clears it.
 */
package com.wellaren.manager;

import android.text.TextUtils;

import com.wellaren.context.DisplayMode;
import com.wellaren.data.ProfileRow;
import com.wellaren.data.forum.ForumAccountSession;
import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.data.forum.ProfileData;
import com.wellaren.service.result.ServiceResult;
import com.wellaren.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each forum module's session, and the credentials the next sign in uses. Every call goes to the
 * module's forum, at the address the app's config gives it, with the session's token.
 */
public final class ForumSessionStore {
    /**
     * Shared by every module: a sign in on any module uses the pair set last, and only
     * setCredentials changes it.
     */
    public String username;
    public String password;
    private final ConfigManager configManager;
    private final Map<Long, ForumAccountSession> accounts = new HashMap<Long, ForumAccountSession>();

    public ForumSessionStore(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Synchronized so that concurrent first requests for a module create one session; every caller
     * then shares that same mutable object.
     */
    public synchronized ForumAccountSession getAccount(long moduleId) {
        ForumAccountSession account = accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccountSession(moduleId);
            accounts.put(moduleId, account);
        }
        return account;
    }

    public void createClient(long moduleId) {
        getAccount(moduleId).client = new ForumClient(configManager.config.ForumModules.get(moduleId));
    }

    public boolean hasCredentials() {
        // TextUtils.isEmpty treats null and an empty string alike, so an empty password counts as
        // no credentials and signIn takes the guest path.
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
    }

    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Reads the data object directly, so a response lacking it throws JSONException; a flag absent
     * from data stays null, which ForumAccountSession's checks treat as off.
     */
    public void loadConfig(long moduleId) throws IOException, JSONException {
        JSONObject data = call(moduleId, "config").getJSONObject("data");
        ForumConfig config = new ForumConfig();
        config.signUpEnabled = data.optString("signUpEnabled", null);
        config.guestPeopleEnabled = data.optString("guestPeopleEnabled", null);
        config.guestSearchEnabled = data.optString("guestSearchEnabled", null);
        config.messagingEnabled = data.optString("messagingEnabled", null);
        config.conversationEnabled = data.optString("conversationEnabled", null);
        config.restricted = data.optString("restricted", null);
        getAccount(moduleId).forumConfig = config;
    }

    /**
     * Signs in with the credentials held here. Without them the session stays a guest's: the one
     * it has, or a new guest session.
     */
    public ServiceResult<ForumUser> signIn(long moduleId) throws IOException, JSONException {
        ForumAccountSession account = getAccount(moduleId);
        // A guest that already holds a token gets success with no data and no request, so repeated
        // guest sign ins reuse that token.
        if (!hasCredentials() && account.session != null) {
            ServiceResult<ForumUser> result = new ServiceResult<ForumUser>();
            result.success = true;
            return result;
        }
        JSONObject json = hasCredentials() ? call(moduleId, "signin", "username", username, "password", password)
                : call(moduleId, "signin");
        ServiceResult<ForumUser> result = result(json);
        // On failure the session keeps its token and user; on success both are replaced, the user
        // by whatever result.data holds after the optional user object below.
        if (result.success) {
            JSONObject data = json.getJSONObject("data");
            account.session = data.getString("token");
            if (data.has("user")) {
                JSONObject user = data.getJSONObject("user");
                result.data = new ForumUser();
                result.data.userId = user.getString("userId");
                result.data.userName = user.getString("userName");
                result.data.avatarUrl = user.optString("avatarUrl", null);
            }
            account.user = result.data;
        }
        return result;
    }

    /** Ends the session on the forum; the module is left with no session and no user. */
    public boolean signOut(long moduleId) {
        // Any exception is caught, logged and reported as false. The clearing runs in finally,
        // after the request, so the token still goes out with signout and is dropped even when the
        // call fails.
        ForumAccountSession account = getAccount(moduleId);
        try {
            return call(moduleId, "signout").optBoolean("success");
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        } finally {
            account.session = null;
            account.user = null;
        }
    }

    /** Registers a new user on the forum; signing in is left to the caller. */
    public ServiceResult<Void> signUp(long moduleId, String username, String password, String email)
            throws IOException, JSONException {
        // Only success and message come back; a null email is left out of the request, while an
        // empty one is sent.
        return result(call(moduleId, "signup", "username", username, "password", password, "email", email));
    }

    /**
     * Each figure goes through number, so an absent key leaves it null; for example, data
     * {threads: 10} gives totalThreads 10 and the rest null.
     */
    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        JSONObject json = call(moduleId, "statistics");
        ServiceResult<ForumStatistics> result = result(json);
        if (result.success) {
            JSONObject data = json.getJSONObject("data");
            result.data = new ForumStatistics();
            result.data.totalThreads = number(data, "threads");
            result.data.totalPosts = number(data, "posts");
            result.data.totalMembers = number(data, "members");
            result.data.activeMembers = number(data, "active");
            result.data.totalOnline = number(data, "online");
            result.data.guestOnline = number(data, "guests");
        }
        return result;
    }

    /** The profile of the user named, or else of the user with that id. */
    public ServiceResult<ProfileData> getUserProfile(long moduleId, String userName, String userId)
            throws IOException, JSONException {
        JSONObject json = call(moduleId, "profile", "name", userName, "id", userId);
        ServiceResult<ProfileData> result = result(json);
        if (result.success) {
            JSONObject data = json.getJSONObject("data");
            ProfileData profile = new ProfileData();
            profile.userName = data.optString("userName", null);
            profile.avatarUrl = data.optString("avatarUrl", null);
            // Optional keys map to null instead of false or zero, keeping missing values apart
            // from real ones; timestamps are taken as milliseconds since the epoch, as Date
            // expects.
            profile.isOnline = data.has("online") ? data.getBoolean("online") : null;
            profile.lastActivityDate = data.has("lastActivity") ? new Date(data.getLong("lastActivity")) : null;
            profile.registerDate = data.has("registered") ? new Date(data.getLong("registered")) : null;
            profile.postCount = number(data, "posts");
            profile.followingCount = number(data, "following");
            profile.followerCount = number(data, "followers");
            profile.customFields = data.has("fields") ? rows(data.getJSONArray("fields"), "label", "value") : null;
            result.data = profile;
        }
        return result;
    }

    /** The signed-in user's private messages: subject, sender. */
    public ServiceResult<List<ProfileRow>> getMessages(long moduleId) throws IOException, JSONException {
        return list(moduleId, "messages", "subject", "from");
    }

    /** The signed-in user's conversations: title, participants. */
    public ServiceResult<List<ProfileRow>> getConversations(long moduleId) throws IOException, JSONException {
        return list(moduleId, "conversations", "title", "participants");
    }

    /** The forum's members: name, post count. */
    public ServiceResult<List<ProfileRow>> getPeople(long moduleId) throws IOException, JSONException {
        return list(moduleId, "people", "userName", "posts");
    }

    /** The topics whose title or posts hold the query: title, starter. */
    public ServiceResult<List<ProfileRow>> search(long moduleId, String query) throws IOException, JSONException {
        // The query is the only request field; a null query is left out of the request.
        return list(moduleId, "search", "title", "starter", "query", query);
    }

    /** The topics a user started, or the posts the user replied with: topic title, post. */
    public ServiceResult<List<ProfileRow>> getUserPosts(long moduleId, String userName, String userId,
            DisplayMode.ProfileDisplayMode mode) throws IOException, JSONException {
        // The mode goes out as its constant name, StartedBy or RepliedBy, so a null mode throws
        // NullPointerException before any request.
        return list(moduleId, "posts", "title", "text", "name", userName, "id", userId, "mode", mode.name());
    }

    /**
     * label and value name the keys read from each item of the data array, and the remaining
     * varargs are request fields; for example, search passes ("title", "starter", "query", q), so
     * the request carries query=q and each row takes an item's title and starter.
     */
    private ServiceResult<List<ProfileRow>> list(long moduleId, String call, String label, String value,
            String... fields) throws IOException, JSONException {
        JSONObject json = call(moduleId, call, fields);
        ServiceResult<List<ProfileRow>> result = result(json);
        if (result.success)
            result.data = rows(json.getJSONArray("data"), label, value);
        return result;
    }

    /**
     * The client is created on the module's first request, from ForumModules; the session token,
     * null before any sign in, is handed to ForumClient each time.
     */
    private JSONObject call(long moduleId, String name, String... fields) throws IOException, JSONException {
        ForumAccountSession account = getAccount(moduleId);
        if (account.client == null)
            createClient(moduleId);
        return account.client.call(name, account.session, fields);
    }

    /**
     * A missing success reads as false and a missing message as null; callers fill data
     * themselves.
     */
    private static <T> ServiceResult<T> result(JSONObject json) {
        ServiceResult<T> result = new ServiceResult<T>();
        result.success = json.optBoolean("success");
        result.message = json.optString("message", null);
        return result;
    }

    /**
     * org.json's getInt coerces numeric strings and doubles, so "12" and 12.7 both give 12; a
     * non-numeric value throws JSONException.
     */
    private static Integer number(JSONObject data, String name) throws JSONException {
        return data.has(name) ? data.getInt(name) : null;
    }

    /**
     * Makes one row per array item, in order; an item lacking a key gets optString's empty default
     * rather than null, and a non-object item throws JSONException.
     */
    private static List<ProfileRow> rows(JSONArray items, String label, String value) throws JSONException {
        List<ProfileRow> rows = new ArrayList<ProfileRow>();
        for (int i = 0; i < items.length(); i++) {
            ProfileRow row = new ProfileRow();
            row.label = items.getJSONObject(i).optString(label);
            row.value = items.getJSONObject(i).optString(value);
            rows.add(row);
        }
        return rows;
    }
}
