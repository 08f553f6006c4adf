/*
 * Stand-in for the push library (com.nhn.npush): the base IntentService an app extends to
 * receive push events. It routes the intents NPushMessaging defines to the four hooks.
 */
package com.nhn.npush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class NPushBaseIntentService extends IntentService {

    public NPushBaseIntentService() {
        super("NPushBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        int pushType = intent.getIntExtra(NPushMessaging.EXTRA_PUSH_TYPE, NPushMessaging.PUSH_TYPE);
        String action = intent.getAction();
        if (NPushMessaging.ACTION_REGISTRATION.equals(action)) {
            onRegistered(this, intent.getStringExtra(NPushMessaging.EXTRA_REGISTRATION_ID), pushType);
        } else if (NPushMessaging.ACTION_UNREGISTRATION.equals(action)) {
            onUnregistered(this, intent.getStringExtra(NPushMessaging.EXTRA_REGISTRATION_ID), pushType);
        } else if (NPushMessaging.ACTION_MESSAGE.equals(action)) {
            onMessage(this, intent, intent.getStringExtra(NPushMessaging.EXTRA_PAYLOAD), pushType);
        } else if (NPushMessaging.ACTION_ERROR.equals(action)) {
            onError(this, intent.getStringExtra(NPushMessaging.EXTRA_ERROR_ID), pushType);
        }
    }

    protected abstract void onRegistered(Context context, String registrationId, int pushType);

    protected abstract void onUnregistered(Context context, String registrationId, int pushType);

    /** intent carries the payload and any other extras of the message (e.g. "trackId"). */
    protected abstract void onMessage(Context context, Intent intent, String payload, int pushType);

    protected abstract void onError(Context context, String errorId, int pushType);
}
