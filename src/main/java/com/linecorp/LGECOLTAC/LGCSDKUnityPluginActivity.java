/*
 * Passes Unity script calls to LGCore and returns every answer as a UnitySendMessage. callSDK
 * wraps the caller's routing data in a SendMessageToUnityPojo. dispatch picks the API by name and
 * returns either a result to send at once or the LATER marker, and callbacks later answer through
 * the same pojo via send. Flow events from LGCore go through the static coreListener to the single
 * pojo that the last addListener stored. The Activity lifecycle passes resume, pause and billing
 * results on to LGCore once it exists.
 */
package com.linecorp.LGECOLTAC;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.linecorp.LGECOLTAC.domain.AggregateInfoModel;
import com.linecorp.LGECOLTAC.domain.NotiResult;
import com.linecorp.LGECOLTAC.domain.SendMessageToUnityPojo;
import com.linecorp.LGECOLTAC.nativeCaller.NativeSDKCaller;
import com.linecorp.game.commons.android.Log;
import com.linecorp.lgapi.ext.CallByExternal;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.LGUserDefaultInfoModel;
import com.linecorp.lgcore.model.MergeData;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher Activity and the plug-in that Unity scripts call through callSDK. The names in
 * LGCReservedAPIs are handled here; every other name is an @CallByExternal method of LGCore,
 * called through NativeSDKCaller. Every message to Unity has the form
 * {"serviceId":..,"status":..,"registTime":..,"RstMsg":..}; serviceId and registTime are the
 * caller's, written as given (numbers), as NativeSDKCaller does. As an ETM_Activity it is also the
 * game's Unity Activity that YDHelper acts on.
 */
public class LGCSDKUnityPluginActivity extends ETM_Activity {

	private static final String TAG = "LGCSDKUnityPlugin";
	private static final String LGCORE_CLASS = "com.linecorp.lgcore.LGCore";
	private static final Gson gson = new Gson();
	/** Returned by dispatch when the answer reaches Unity later, through a callback. */
	private static final Object LATER = new Object();

	/** The Unity object and callback that addListener registered (null until then). */
	private static volatile SendMessageToUnityPojo listener;

	/**
	 * Used only in dispatch's default branch, which looks up the same class and annotation itself
	 * to decide how the call answers.
	 */
	private final NativeSDKCaller caller = new NativeSDKCaller(LGCORE_CLASS, CallByExternal.class);

	/** Sends every LGCoreListener callback to the registered object. */
	private static final LGCoreListener coreListener = new LGCoreListener() {
		@Override
		public void onGameStart(int command, int status, LGLoginData data) {
			// LGLoginData is a model rather than JSON, so Gson serializes it. errJson is null,
			// which toListener writes as JSON null.
			toListener("onGameStart", command, status, null, gson.toJson(data));
		}

		@Override
		public void onGamePause(int command, int status, JSONObject errJson, JSONObject rstData) {
			// The JSONObject arguments are written through their toString, so they appear inside
			// RstMsg as nested JSON.
			toListener("onGamePause", command, status, errJson, rstData);
		}

		@Override
		public void onGameResume(int command, int status, JSONObject errJson, JSONObject rstData) {
			toListener("onGameResume", command, status, errJson, rstData);
		}

		@Override
		public void onGameRestart(int command, int status, JSONObject errJson, JSONObject rstData) {
			toListener("onGameRestart", command, status, errJson, rstData);
		}

		@Override
		public void onGameExit(int command, int status, JSONObject errJson, JSONObject rstData) {
			toListener("onGameExit", command, status, errJson, rstData);
		}

		@Override
		public void onInAppBillingResult(int command, int status, JSONObject errJson, JSONObject rstData) {
			toListener("onInAppBillingResult", command, status, errJson, rstData);
		}

		@Override
		public void onNoticeResult(int command, int status, JSONObject errJson, JSONObject rstData) {
			toListener("onNoticeResult", command, status, errJson, rstData);
		}
	};

	/**
	 * The entry Unity calls. The API's answer goes to gameObjectName.callbackName: at once for a
	 * call that answers synchronously (RstMsg is its result, null for none), or later through the
	 * API's callback. A call that throws here (before init, a request that is not JSON, an unknown
	 * name) answers at once with STAT_FAILURE; NativeSDKCaller only logs the failures of the calls
	 * it makes. Results of init, login and other flows reach the object registered by addListener
	 * (so Unity calls addListener before init), with
	 * RstMsg {"callback":"onGameStart",...,"command":..,"errJson":..,"rstData":..}.
	 */
	public void callSDK(String serviceId, String gameObjectName, String callbackName, String registTime,
			String apiName, String requestJson) {
		Log.d(TAG, "callSDK api:" + apiName + ", request:" + requestJson + ", object:" + gameObjectName);
		// The pojo carries the caller's object, method, serviceId and registTime through dispatch
		// and into any callback, so a later answer reaches the same target.
		SendMessageToUnityPojo pojo = new SendMessageToUnityPojo(serviceId, gameObjectName, callbackName, registTime);
		try {
			// A null or empty request becomes "{}" so the parse in dispatch accepts it. For
			// example, loginWithoutView with "" runs with isLine false.
			Object result = dispatch(pojo, apiName, TextUtils.isEmpty(requestJson) ? "{}" : requestJson);
			// LATER means a callback owns the answer. Anything else, including null, is sent now,
			// and Gson writes null as the text null.
			if (result != LATER) {
				send(pojo, LGCoreStatus.STAT_SUCCESS.getCode(), gson.toJson(result));
			}
		} catch (Exception e) {
			Log.e(TAG, apiName + " failed.", e);
			// RstMsg is the JSON literal null, so the whole message stays valid JSON.
			send(pojo, LGCoreStatus.STAT_FAILURE.getCode(), "null");
		}
	}

	private Object dispatch(SendMessageToUnityPojo pojo, String apiName, String requestJson) throws Exception {
		// The request is parsed before anything else, so text that is not a JSON object fails
		// every API, including init and addListener.
		JSONObject req = new JSONObject(requestJson);
		LGCore core = LGCore.getInstance();
		// Only init and addListener may run before LGCore exists: init creates the core and
		// addListener does not use it.
		if (core == null && !LGCReservedAPIs.init.equals(apiName) && !LGCReservedAPIs.addListener.equals(apiName)) {
			throw new IllegalStateException("init has not been called.");
		}
		switch (apiName) {
			case LGCReservedAPIs.init:
				// appId and configKey are required, because getString throws when they are absent.
				// A missing connectionTimeout becomes 0 and a missing gcmProjectNumber becomes the
				// empty string.
				LGCore.createInstance(this, req.getString("appId"), req.optInt("connectionTimeout"),
						req.getString("configKey"), req.optString("gcmProjectNumber"), coreListener);
				return null;
			case LGCReservedAPIs.addListener:
				// A later addListener replaces the earlier one, so only one object receives flow
				// events.
				listener = pojo;
				return null;
			case LGCReservedAPIs.login:
				// These calls answer at once with null. Any outcome comes later through
				// coreListener.
				core.login(this);
				return null;
			case LGCReservedAPIs.leadLineLogin:
				core.leadLineLogin(this);
				return null;
			case LGCReservedAPIs.loginWithoutView:
				core.loginWithoutView(this, req.optBoolean("isLine"));
				return null;
			case LGCReservedAPIs.getUserDefaultInfo: {
				// The request is read into AggregateInfoModel and copied into
				// LGUserDefaultInfoModel through a JSON round-trip, so only fields whose JSON
				// names match carry over.
				AggregateInfoModel info = gson.fromJson(requestJson, AggregateInfoModel.class);
				AtomicBoolean answered = new AtomicBoolean();
				return later(core.getUserDefaultInfo(gson.fromJson(gson.toJson(info), LGUserDefaultInfoModel.class),
						mergeCallback(pojo, answered)), answered);
			}
			case LGCReservedAPIs.getAggregatedInfo: {
				AtomicBoolean answered = new AtomicBoolean();
				return later(core.getAggregatedInfo(aggregateRequest(gson.fromJson(requestJson, AggregateInfoModel.class)),
						mergeCallback(pojo, answered)), answered);
			}
			case LGCReservedAPIs.getNotice:
				core.getNotice(req.optBoolean("requestToServer"));
				return null;
			case LGCReservedAPIs.showNotice:
				core.showNotice(req.optBoolean("requestToServer"));
				return null;
			case LGCReservedAPIs.setLANLanguageCode:
				core.setLANLanguageCode(req.getString("languageCode"));
				return null;
			case LGCReservedAPIs.deleteAuthInfo:
				core.deleteAuthInfo(req.optBoolean("isLine"));
				return null;
			case LGCReservedAPIs.getProductsInfo:
				// productIds must be a JSON array. getJSONArray throws when it is missing, and
				// callSDK turns that into STAT_FAILURE.
				JSONArray ids = req.getJSONArray("productIds");
				List<String> productIds = new ArrayList<String>();
				for (int i = 0; i < ids.length(); i++) {
					productIds.add(ids.getString(i));
				}
				// This call answers synchronously: the returned value is serialized into RstMsg.
				return core.getProductsInfo(productIds);
			case LGCReservedAPIs.setClientInfoToPush:
				core.setClientInfoToPush(gson.fromJson(requestJson, LGPushRegisterModel.class));
				return null;
			default:
				// A name without an @CallByExternal method fails here, before callNativeSDK runs.
				Method method = NativeSDKCaller.getMethodsByAnnotation(LGCORE_CLASS, CallByExternal.class).get(apiName);
				if (method == null) {
					throw new NoSuchMethodException(apiName);
				}
				// The pojo is passed on so NativeSDKCaller can answer through it when the method
				// takes a callback.
				Object result = caller.callNativeSDK(core, apiName, requestJson, pojo);
				Class<?>[] params = method.getParameterTypes();
				// Only the last parameter decides this. A method with no parameters is treated as
				// synchronous.
				Class<?> last = params.length == 0 ? null : params[params.length - 1];
				// NativeSDKCaller's listener answers these; the others answer with their result.
				if (last == Callback.class || last == LGChannelAPIListener.class) {
					return LATER;
				}
				// A void method's result is dropped and null is sent, so a synchronous call always
				// gets exactly one answer.
				return method.getReturnType() == void.class ? null : result;
		}
	}

	/**
	 * A merge answer that comes later reaches Unity through the callback, not now. A merge that
	 * answers in time also calls the callback (AuthAdapterCore.getMergeData does both), so Unity
	 * gets whichever comes first, once.
	 */
	private static Object later(MergeData data, AtomicBoolean answered) {
		// empty_instance means the data was not ready yet, so the callback will answer. Otherwise,
		// whichever of this return or the callback flips answered first sends. For example, if the
		// callback already fired, compareAndSet fails, LATER is returned and callSDK sends nothing
		// more.
		return data == MergeData.empty_instance || !answered.compareAndSet(false, true) ? LATER : data;
	}

	private static Callback<MergeData> mergeCallback(final SendMessageToUnityPojo pojo, final AtomicBoolean answered) {
		return new Callback<MergeData>() {
			@Override
			public void call(MergeData arg) {
				// The flag is set before sending, so a callback that arrives after the synchronous
				// answer sends nothing.
				if (answered.compareAndSet(false, true)) {
					send(pojo, LGCoreStatus.STAT_SUCCESS.getCode(), gson.toJson(arg));
				}
			}
		};
	}

	/**
	 * The parts named in aggregateCommandOption, separated by commas: verify, friends,
	 * sameChannelFriends, rankingMeta, ranking, myScore, presentMeta, presentPendingCount.
	 */
	private static LGAggregateRequest aggregateRequest(AggregateInfoModel m) {
		// String.valueOf turns a null option into the text "null", which matches no part; the
		// request then carries only the txid, if any. Spaces around commas are trimmed, so "verify
		// , ranking" yields [verify, ranking].
		List<String> parts = Arrays.asList(String.valueOf(m.getAggregateCommandOption()).split("\\s*,\\s*"));
		// Each with-call's return value is kept in r, so each later step builds on it.
		LGAggregateRequest r = LGAggregateRequest.create();
		if (m.getTxid() != null) r = r.withTxid(m.getTxid());
		if (parts.contains("verify")) r = r.withVerify();
		if (parts.contains("friends")) r = r.withFriends(m.getStart(), m.getDisplay());
		if (parts.contains("sameChannelFriends")) r = r.withSameChannelFriends(m.getStart(), m.getDisplay());
		if (parts.contains("rankingMeta")) r = r.withRankingMeta();
		// ranking, friends and sameChannelFriends share start and display, so one request pages
		// them all the same way.
		if (parts.contains("ranking")) r = r.withRanking(m.getFactor(), m.getStart(), m.getDisplay());
		if (parts.contains("myScore")) r = r.withMyScore(Collections.singletonList(m.getFactor()));
		if (parts.contains("presentMeta")) r = r.withPresentMeta(m.getContentId());
		if (parts.contains("presentPendingCount")) r = r.withPresentPendingCount();
		return r;
	}

	private static void send(SendMessageToUnityPojo p, int status, String rstMsg) {
		// serviceId and registTime go in unquoted, so they must be numeric text for the message to
		// be valid JSON, and rstMsg must already be JSON. For example, serviceId "3" and
		// registTime "3" with RstMsg null give
		// {"serviceId":3,"status":s,"registTime":3,"RstMsg":null}.
		UnityPlayer.UnitySendMessage(p.getGameObjectName(), p.getCallbackName(), "{\"serviceId\":" + p.getServiceId()
				+ ",\"status\":" + status + ",\"registTime\":" + p.getRegistTime() + ",\"RstMsg\":" + rstMsg + "}");
	}

	/** errJson and rstData are JSON (objects or text); null is written as null. */
	private static void toListener(String callback, int command, int status, Object errJson, Object rstData) {
		// listener is read once into a local, so a concurrent addListener cannot change the target
		// between the null check and the send.
		SendMessageToUnityPojo p = listener;
		if (p == null) {
			Log.d(TAG, callback + " dropped: no listener was added.");
			return;
		}
		send(p, status, "{\"callback\":\"" + callback + "\",\"command\":" + command + ",\"errJson\":" + errJson
				+ ",\"rstData\":" + rstData + "}");
	}

	/** A push message (from NPushIntentService) goes to the registered object as onPushNotification. */
	public static void setNotification(NotiResult notiResult, Context context) {
		Log.d(TAG, "setNotification " + notiResult);
		// command is always 0 for push messages, and the context argument is not used here.
		toListener("onPushNotification", 0, LGCoreStatus.STAT_SUCCESS.getCode(), null, gson.toJson(notiResult));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LGCore core = LGCore.getInstance();
		if (core != null) {
			// Billing results that arrive before init are dropped, because there is no core to
			// receive them.
			core.sendBillingResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle events before init are ignored for the same reason; the same check guards
		// onPause.
		LGCore core = LGCore.getInstance();
		if (core != null) {
			core.resume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LGCore core = LGCore.getInstance();
		if (core != null) {
			core.pause(this, true);
		}
	}
}
