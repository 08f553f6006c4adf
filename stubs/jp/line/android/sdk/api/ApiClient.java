/*
 * Stand-in for the login SDK (jp.line.android.sdk): the platform API client. It answers from
 * an in-memory social graph of the signed-in account, which a test or the example fills with
 * addFriend. Every request needs a signed-in account and completes on a background thread.
 * Each message postEvent accepts is kept, for a test or the example to read (sentMessages).
 */
package jp.line.android.sdk.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import jp.line.android.sdk.exception.LineSdkApiError;
import jp.line.android.sdk.exception.LineSdkApiException;
import jp.line.android.sdk.exception.LineSdkApiServerError;
import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.model.PostEventResult;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

public class ApiClient {
    /** Friends by mid, in the order added. */
    private static final Map<String, Profile> FRIENDS = new LinkedHashMap<String, Profile>();
    /** Mids of the friends who play this game too (same channel). */
    private static final Set<String> GAME_FRIENDS = new HashSet<String>();
    /** The messages postEvent accepted, oldest first. */
    private static final List<SentMessage> SENT = new ArrayList<SentMessage>();

    /** A message postEvent accepted: its receivers, its template and its text (textParams). */
    public static class SentMessage {
        public final List<String> mids;
        public final Object templateId;
        public final Object text;

        SentMessage(String[] mids, Map<String, Object> content) {
            this.mids = Arrays.asList(mids);
            this.templateId = content.get("templateId");
            this.text = content.get("textParams");
        }
    }

    private final LineAuthManager authManager;

    public ApiClient(LineAuthManager authManager) {
        this.authManager = authManager;
    }

    /** Test hook: makes friend a friend of the local account; sameChannel marks a game friend. */
    public static synchronized void addFriend(Profile friend, boolean sameChannel) {
        FRIENDS.put(friend.mid, friend);
        if (sameChannel) {
            GAME_FRIENDS.add(friend.mid);
        } else {
            GAME_FRIENDS.remove(friend.mid);
        }
    }

    /** Test hook: the messages sent so far, oldest first. */
    public static synchronized List<SentMessage> sentMessages() {
        return new ArrayList<SentMessage>(SENT);
    }

    /** Test hook: empties the social graph. */
    public static synchronized void clearFriends() {
        FRIENDS.clear();
        GAME_FRIENDS.clear();
    }

    public ApiRequestFuture<Profile> getMyProfile(ApiRequestFutureListener<Profile> listener) {
        return request(listener, new Callable<Profile>() {
            @Override
            public Profile call() {
                return authManager.getAccount();
            }
        });
    }

    /** start counts from 1 (0 is taken as 1); display is the page size. */
    public ApiRequestFuture<Users> getFriends(final int start, final int display, ApiRequestFutureListener<Users> listener) {
        return request(listener, new Callable<Users>() {
            @Override
            public Users call() {
                return page(friends(false), start, display);
            }
        });
    }

    /** Like getFriends, but only the friends who play this game too. */
    public ApiRequestFuture<Users> getSameChannelFriend(final int start, final int display, ApiRequestFutureListener<Users> listener) {
        return request(listener, new Callable<Users>() {
            @Override
            public Users call() {
                return page(friends(true), start, display);
            }
        });
    }

    /** Fails with SERVER_ERROR (HTTP 400) when a receiver is not a friend; else keeps the message. */
    public ApiRequestFuture<PostEventResult> postEvent(final String[] mids, int channelId, String eventType,
            final Map<String, Object> content, Map<String, Object> options, ApiRequestFutureListener<PostEventResult> listener) {
        return request(listener, new Callable<PostEventResult>() {
            @Override
            public PostEventResult call() throws LineSdkApiException {
                for (String mid : mids) {
                    if (!isFriend(mid)) {
                        String message = "not a friend: " + mid;
                        throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR, 400, new LineSdkApiServerError(400, message), message);
                    }
                }
                synchronized (ApiClient.class) {
                    SENT.add(new SentMessage(mids, content));
                }
                return new PostEventResult();
            }
        });
    }

    private static synchronized boolean isFriend(String mid) {
        return FRIENDS.containsKey(mid);
    }

    private static synchronized List<Profile> friends(boolean sameChannelOnly) {
        List<Profile> result = new ArrayList<Profile>();
        for (Profile friend : FRIENDS.values()) {
            if (!sameChannelOnly || GAME_FRIENDS.contains(friend.mid)) {
                result.add(friend);
            }
        }
        return result;
    }

    private static Users page(List<Profile> all, int start, int display) {
        int from = Math.min(Math.max(start, 1) - 1, all.size());
        int to = Math.min(from + Math.max(display, 0), all.size());
        List<Profile> page = new ArrayList<Profile>(all.subList(from, to));
        return new Users(page.size(), all.size(), start, display, page);
    }

    /** Runs answer on a new thread once a signed-in account is checked, and completes the future. */
    private <V> ApiRequestFuture<V> request(final ApiRequestFutureListener<V> listener, final Callable<V> answer) {
        final ApiRequestFuture<V> future = new ApiRequestFuture<V>();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                V response = null;
                Exception failure = null;
                try {
                    // Only the token's presence is checked here, not its expire time, so no
                    // request in this stub fails with HTTP 401 and isAccessTokenExpired is never
                    // true for its failures, unlike the platform server, which refuses an expired
                    // token.
                    if (authManager.getAccessToken() == null) {
                        throw new LineSdkApiException(LineSdkApiError.NOT_FOUND_ACCESS_TOKEN, -1, null, "access token not found");
                    }
                    response = answer.call();
                } catch (Exception e) {
                    failure = e;
                }
                future.complete(response, failure, listener);
            }
        }, "line-sdk-api");
        worker.setDaemon(true);
        worker.start();
        return future;
    }
}
