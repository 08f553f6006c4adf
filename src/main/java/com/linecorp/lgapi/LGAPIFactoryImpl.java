/*
 * Bridges numeric command strings from an app layer to a single LGCore and sends the core's
 * answers back to the app as JSON. createInstance builds the one instance under sInstanceLock. The
 * constructor creates the core with a listener whose seven callbacks all go to answer.
 * sendMessageToNative rejects a command when there is no core or when LGAPICommandContainer
 * already has it pending; otherwise it registers the callback key and starts ids 10, 14, 100 or
 * 301 on the core. answer later ends the command in the container, gets that key back, and sends
 * command, key and a serialized LGAPIResModel to the listener, so the container links each request
 * to its reply.
 */
package com.linecorp.lgapi;

import android.content.Context;

import com.linecorp.game.commons.android.Log;
import com.google.gson.Gson;
import com.linecorp.lgapi.listener.LGAPIManagerListener;
import com.linecorp.lgapi.model.LGAPIResModel;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGErrorResponse;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.util.LGCoreUtil;

import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class LGAPIFactoryImpl implements LGAPIManager {

	private static final String TAG = "LGAPIFactoryImpl";
	/**
	 * Used only as a monitor guarding sInstance and isRestart; any object would serve.
	 */
	private static final Object sInstanceLock = new Object[0];

	private static LGAPIFactoryImpl sInstance = null;
	private static boolean isRestart = false;

	@Nullable
	private LGAPIManagerListener lgAPIManagerListener = null;
	@Nullable
	private Map<String, String> preConditionInfo = null;
	@Nullable
	private LGCore lgCore = null;
	
	private Gson gson = new Gson();

	private LGAPIFactoryImpl(Context context, String appId, LGAPIManagerListener lgAPIManagerListener) {

		this.lgAPIManagerListener = lgAPIManagerListener;
		// The map must be non-null here, since core creation below reads "config.key" from it
		// directly.
		preConditionInfo = LGCoreUtil.getInstance().loadPreCondition();

		LGAPICommandContainer.getInstance();

		Log.d(TAG, "context :" + context + ", appId:" + appId + ", lgAPIManagerListener:" + lgAPIManagerListener);

		// a restart releases the core of the instance this one replaces
		if(sInstance != null && sInstance.lgCore != null) {
			// sInstance still points at the previous instance at this point, because
			// createInstance assigns the new one only after this constructor returns.
			sInstance.lgCore.dispose();
		}

		lgCore = LGCore.createInstance(context, appId, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT,
				preConditionInfo.get("config.key"), LGCoreConstants.GCM_PROJECT_NUMBER, new LGCoreListener() {
			@Override public void onGameStart(int command, int status, LGLoginData data) { answer(command, status, null, data); }
			@Override public void onGamePause(int command, int status, JSONObject errJson, JSONObject rstData) { answer(command, status, errJson, rstData); }
			@Override public void onGameResume(int command, int status, JSONObject errJson, JSONObject rstData) { answer(command, status, errJson, rstData); }
			@Override public void onGameRestart(int command, int status, JSONObject errJson, JSONObject rstData) { answer(command, status, errJson, rstData); }
			@Override public void onGameExit(int command, int status, JSONObject errJson, JSONObject rstData) { answer(command, status, errJson, rstData); }
			@Override public void onInAppBillingResult(int command, int status, JSONObject errJson, JSONObject rstData) { answer(command, status, errJson, rstData); }
			@Override public void onNoticeResult(int command, int status, JSONObject errJson, JSONObject rstData) { answer(command, status, errJson, rstData); }
		});
	}

	/**
	 * Answers command under the callback key it was sent with (null when none is pending) and ends
	 * its processing; a login answer goes to command 14 while only 14 is pending. data is a
	 * JSONObject or an object turned into one with Gson.
	 */
	private void answer(int command, int status, JSONObject errJson, Object data) {
		LGAPIResModel res = new LGAPIResModel();
		res.setResult(status);
		res.setError(errJson);
		try {
			// A null value stays null and a JSONObject is used as is. Anything else, such as the
			// LGLoginData from onGameStart, is turned into JSON by Gson and parsed back. If that
			// parse fails, the data is left unset and the message is still sent.
			res.setData(data == null || data instanceof JSONObject ? (JSONObject) data : new JSONObject(gson.toJson(data)));
		} catch (JSONException e) {
			Log.e(TAG, "failed to make the result json", e);
		}
		// The welcome view's login (command 14) is reported by the core as CMD_LOGIN (10).
		LGAPICommandContainer commands = LGAPICommandContainer.getInstance();
		if (command == 10 && !commands.isProcessing(10) && commands.isProcessing(14)) {
			command = 14;
		}
		// Ending the command frees its id, so the next send of the same id is not rejected as a
		// duplicate; the returned key is the one registered in sendMessageToNative.
		String callbackKey = commands.end(command);
		// The constructor stores lgAPIManagerListener unchecked, so it must be non-null for any
		// answer to be delivered.
		lgAPIManagerListener.sendMessageToApp(String.valueOf(command), callbackKey, gson.toJson(res));
	}

	public static final LGAPIFactoryImpl createInstance(Context context, String appId, LGAPIManagerListener lgAPIManagerListener) {

		synchronized (sInstanceLock) {
			if(sInstance != null && isRestart == false) {
				// The existing instance is returned as it is, and the context, appId and listener
				// of this call are ignored.
				Log.d(TAG, "already created.");
			}else {
				sInstance = new LGAPIFactoryImpl(context, appId, lgAPIManagerListener);
				isRestart = false;
			}

			return sInstance;
		}
	}

	/**
	 * Returns null until createInstance has run.
	 */
	public static final LGAPIFactoryImpl getInstance() {
		Log.d(TAG, "getInstance is called");
		synchronized (sInstanceLock) {
			return sInstance;
		}
	}

	@Override
	public void sendMessageToNative(Context context, String command, String callbackKey, String reqJson) {

		LGAPIResModel lgAPIResModel = new LGAPIResModel();
		
		// The reply carries CMD_INIT's code instead of the requested command and keeps the
		// caller's key; nothing is registered in the container.
		if(lgCore == null) {

			Log.d(TAG, "lgCore is null");
			
			lgAPIResModel.setResult(LGCoreStatus.STAT_FAILURE.getCode());
			lgAPIResModel.setData(new JSONObject());
			
			JSONObject errorJson = null;
			try {
				errorJson = new JSONObject(gson.toJson(LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_INIT, LGCoreConstants.ErrorMsg.LGCORE_ERROR_MSG_INIT_1)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			lgAPIResModel.setError(errorJson);
			lgAPIManagerListener.sendMessageToApp(String.valueOf(LGCoreCommand.CMD_INIT.getCode()), callbackKey, gson.toJson(lgAPIResModel));
		}else{
			Log.d(TAG, "command:" + command + ", callbackKey:" + callbackKey + ", reqJson:"+ reqJson);

			// A non-numeric command throws NumberFormatException here, and nothing in this method
			// catches it.
			int curcommand = Integer.parseInt(command);

			// The rejected call leaves the pending entry untouched, so its key and later answer
			// still belong to the first caller.
			if (LGAPICommandContainer.getInstance().isProcessing(curcommand)) {

				Log.d(TAG, "Duplicated command.");
				
				lgAPIResModel.setResult(LGCoreStatus.STAT_FAILURE.getCode());
				lgAPIResModel.setData(new JSONObject());
				
				JSONObject errorJson = null;
				try {
					errorJson = new JSONObject(gson.toJson(LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_DUPLICATED_CMD_ID, LGCoreConstants.ErrorMsg.LGCORE_ERROR_MSG_DUPLICATED_CMD_ID)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lgAPIResModel.setError(errorJson);
				lgAPIManagerListener.sendMessageToApp(command, callbackKey, gson.toJson(lgAPIResModel));
			} else {

				// Registers the key before the switch, for every id, including ids that reach the
				// default branch; 100 and 301 end once their check has started.
				LGAPICommandContainer.getInstance().setCallbackKey(curcommand, callbackKey);

				switch (curcommand) {

					case 10:

						Log.d(TAG, "LGLogin will proceed. : " + reqJson);

						// isLine stays false when reqJson does not parse or has no boolean
						// "isLine", since getBoolean throws JSONException for a missing key.
						boolean isLine = false;
						
						try {
							JSONObject obj = new JSONObject(reqJson);
							isLine = obj.getBoolean("isLine");
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						Log.d(TAG, "isLine : " + isLine);
						
						lgCore.login(true, isLine);

						break;

					case 14:

						Log.d(TAG, "LGPrepareLogin will proceed.");
						lgCore.login(context);
						break;

					case 100:
					case 301:
						Log.d(TAG, "LGCheckRootAndGameCheat");
						lgCore.detectRootingAndGameCheating();
						// The core answers only a detection, so a later check may start now.
						LGAPICommandContainer.getInstance().end(curcommand);
						break;

					// Ids that land here start nothing on the core and stay registered, so a
					// repeat of the same id is rejected as a duplicate until something ends it.
					default:
						break;
				}
			}
		}
	}

}
