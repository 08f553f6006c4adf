/*
 * Performs guest login in the background. login starts a thread that builds the request, sends it
 * with HttpClient.syncPost and checks the answer in stages. Each failure ends with one listener
 * call carrying a STATE_* code, and only full success stores the account and reports it. The
 * SharedPreferences entry is the state that login and logout share.
 */
package com.linecorp.game.guestlogin.android.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;
import com.linecorp.game.network.android.http.HttpClient;
import com.linecorp.game.network.android.http.domain.Response;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Gets a guest account from the guest-account server on a background thread and reports it through
 * the listener. The account is kept in SharedPreferences, so a later login on this device sends it
 * back and the server renews the same account; logout forgets it.
 *
 * The request is a POST of {"appId", and "mid"/"refreshToken" of the stored account if any} to
 * {server}/guest/login; the answer is {"statusCode":0,"statusMessage":"","data":GuestAuth}.
 */
public class GuestLoginCore {
    private static final String TAG = "GuestLoginCore";

    public static final int STATE_SUCCESS = 0;
    public static final int STATE_NETWORK_ERROR = 1;
    public static final int STATE_SERVER_ERROR = 2;
    public static final int STATE_PARSE_ERROR = 3;

    private static final String LOGIN_PATH = "/guest/login";

    private static final String PREFS_NAME = "lgcore.guestlogin";
    private static final String PREFS_KEY_ACCOUNT = "account";

    private final SharedPreferences prefs;
    private final String appId;
    private final GuestLoginAuthListener listener;
    private final Gson gson = new Gson();

    public GuestLoginCore(Context context, String appId, int timeout, GuestLoginAuthListener listener) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.appId = appId;
        this.listener = listener;
        // The timeout is given to HttpClient at construction, so it is in place before any login
        // runs.
        HttpClient.setConnectionTimeout(timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns at once; the listener is called from a background thread.
     */
    public void login(final String serverAddress) {
        // Starts a new thread per call, so two overlapping logins both run and both may write the
        // stored account.
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestAccount(serverAddress);
            }
        }, TAG).start();
    }

    /**
     * Forgets the stored guest account.
     */
    public boolean logout() {
        // commit writes synchronously and returns whether the removal was stored.
        return prefs.edit().remove(PREFS_KEY_ACCOUNT).commit();
    }

    private static class Answer {
        /**
         * Starts at -1, so a body without statusCode is not mistaken for success, which is 0.
         */
        long statusCode = -1;
        String statusMessage;
        GuestAuth data;
    }

    private void requestAccount(String serverAddress) {
        JsonObject req = new JsonObject();
        req.addProperty("appId", appId);
        // With a stored account, mid and refreshToken let the server renew it; otherwise only
        // appId is sent.
        GuestAuth stored = gson.fromJson(prefs.getString(PREFS_KEY_ACCOUNT, ""), GuestAuth.class);
        if (stored != null) {
            req.addProperty("mid", stored.getMid());
            req.addProperty("refreshToken", stored.getRefreshToken());
        }
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");

        Response res = HttpClient.syncPost(false, serverAddress + LOGIN_PATH, LGTxid.get(),
                Collections.<String, String>emptyMap(), header, gson.toJson(req));
        // Any code but 200 counts as a network error, including the timeout code the HTTP clients
        // return. The message is "HTTP " plus the code.
        if (res.code().longValue() != 200L) {
            Log.e(TAG, "guest login failed. code:" + res.code());
            listener.onAuthAsyncComplete(STATE_NETWORK_ERROR, "HTTP " + res.code(), null);
            return;
        }

        Answer answer;
        try {
            // Malformed JSON makes Gson throw a RuntimeException, which is reported as
            // STATE_PARSE_ERROR with the exception text.
            answer = gson.fromJson(res.httpResData().body(), Answer.class);
        } catch (RuntimeException e) {
            Log.e(TAG, "guest login answer unreadable", e);
            listener.onAuthAsyncComplete(STATE_PARSE_ERROR, String.valueOf(e), null);
            return;
        }
        // A 200 reply is still a server error if statusCode is not 0 or the account has no mid.
        if (answer == null || answer.statusCode != 0 || answer.data == null || answer.data.getMid() == null) {
            String msg = (answer == null) ? "empty answer" : answer.statusMessage;
            listener.onAuthAsyncComplete(STATE_SERVER_ERROR, msg, null);
            return;
        }

        // Saved before the listener runs, so a success the caller sees is already on disk for the
        // next login.
        prefs.edit().putString(PREFS_KEY_ACCOUNT, gson.toJson(answer.data)).commit();
        listener.onAuthAsyncComplete(STATE_SUCCESS, "", answer.data);
    }
}
