/*
 * register sets the shared HttpClient timeout, then fires an async POST with a JSON body of
 * deviceId, mid and pushType. The request has no query parameters and only a Content-Type header.
 * The Response that aSyncPost returns is dropped, and the answer code only reaches the debug log.
 */
package com.linecorp.game.pushadapter.android.core;

import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.http.HttpClient;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.Response;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Registers a device with the push server: a POST of {deviceId, mid, pushType} to
 * pushServerAddr + "/Push/1.0/register" over the project's HttpClient.
 */
public class PushCore {

    private static final String TAG = PushCore.class.getName();

    static final String REGISTER_PATH = "/Push/1.0/register";

    private static final Gson gson = new Gson();

    private final String pushServerAddr;
    private final int timeout;
    private final CacheManager cacheManager;

    PushCore(String pushServerAddr, int timeout, CacheManager cacheManager) {
        this.pushServerAddr = pushServerAddr;
        this.timeout = timeout;
        this.cacheManager = cacheManager;
    }

    /** The answer is only logged; registrations are never cached. */
    public void register(String txid, String deviceId, String mid, String pushType) {
        LGEnsure.logParams(TAG, "register", "txid", txid, "deviceId", deviceId, "mid", mid, "pushType", pushType);
        // Set on every register because the timeout is static in HttpClient, and the ranking or
        // present Servers may have changed it since.
        HttpClient.setConnectionTimeout(timeout, TimeUnit.MILLISECONDS);
        HttpClient.aSyncPost(false, pushServerAddr + REGISTER_PATH, txid, new HashMap<String, String>(),
                ImmutableMap.of("Content-Type", "application/json"),
                gson.toJson(ImmutableMap.of("deviceId", deviceId, "mid", mid, "pushType", pushType)),
                new ResultListener() {
                    @Override
                    public boolean recv(Response response) {
                        // Runs when HttpClient delivers the answer; a null code prints as null.
                        Log.d(TAG, "push registration answered:" + response.code());
                        return false;
                    }
                },
                cacheManager);
    }
}
