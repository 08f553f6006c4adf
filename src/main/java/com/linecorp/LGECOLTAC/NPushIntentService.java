/*
 * Receives push service callbacks: registration, unregistration and errors are only logged, while
 * each message is copied into a NotiResult and handed to
 * LGCSDKUnityPluginActivity.setNotification.
 */
package com.linecorp.LGECOLTAC;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.linecorp.LGECOLTAC.domain.NotiResult;
import com.nhn.npush.NPushBaseIntentService;

public class NPushIntentService extends NPushBaseIntentService {

    @Override
    public void onRegistered(Context context, String registrationId, int pushType) {
        Log.i("NPushIntentService", "onRegistered(): registrationId : " + registrationId);
    }

    @Override
    protected void onError(Context context, String errorId, int pushType) {
        Log.i("NPushIntentService", "onError() errorId: " + errorId + ", message: " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent, String payload, int pushType) {	
    	Log.i("NPushIntentService", "onMessage() payload: " + payload);   
    	Log.i("NPushIntentService", "onMessage() getExtras: " + intent.getExtras().toString());  
    
    	NotiResult _notiResult = new NotiResult();
    	
    	// Payload is set only when non-empty; otherwise NotiResult keeps its default.
    	if(!TextUtils.isEmpty(payload)) {
    		_notiResult.setPayload(payload);
    	}
    	
    	// trackId is copied whenever the extras' string form is non-empty, and Bundle.getString
    	// yields null when the key is absent.
    	if(intent.getExtras().toString().length() > 0) {
    		String strTemp = intent.getExtras().getString("trackId");
    		_notiResult.setTrackId(strTemp);
    	}
    	
    	LGCSDKUnityPluginActivity.setNotification(_notiResult, context);
    }
    

    @Override
    protected void onUnregistered(Context context, String registrationId, int pushType) {
        Log.i("NPushIntentService", "onUnregistered(): registrationId : " + registrationId);
    }
}
