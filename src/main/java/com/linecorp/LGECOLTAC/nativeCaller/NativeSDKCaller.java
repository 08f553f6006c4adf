/*
 * Routes string-named calls with JSON requests to annotated SDK methods through reflection, and
 * sends their results back to Unity. The constructor collects the public methods of the apiconfig
 * class that carry the given annotation, keyed by name. callNativeSDK looks one up, chooses a call
 * shape from its parameter count, turns the request into the parameter's model with
 * convertToModel, and builds a listener with makeListener. The listeners serialize results with
 * the shared Gson and pass them to UnityPlayer.UnitySendMessage, addressed by a
 * SendMessageToUnityPojo. Failures are logged and come back as null.
 */
package com.linecorp.LGECOLTAC.nativeCaller;

import com.linecorp.LGECOLTAC.domain.SendMessageToUnityPojo;
import com.linecorp.game.commons.android.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.model.InternalAggregateRequestHelper;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGGetScoreModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGSetScoreModel;
import com.unity3d.player.UnityPlayer;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeSDKCaller {

	public static final String TAG = "NativeSDKCaller";
	/**
	 * Shared by the converters and, because the listener classes are inner classes, by their reply
	 * serialization as well.
	 */
	private Gson gson = new Gson();
	/**
	 * Gson needs these tokens to parse generic lists and maps, which a plain Class cannot
	 * describe.
	 */
	private static Type STRING_MAP_TYPE = new TypeToken<Map<String, String>>(){}.getType();
	private static Type STRING_LIST_TYPE = new TypeToken<List<String>>(){}.getType();

	//RequestToken
	private static TypeToken<List<ReqFactor>> REQ_GET_SCORE_TYPE_TOKEN = new TypeToken<List<ReqFactor>>() {
	};
	private static TypeToken<List<ReqScoreDataWithFactorType>> REQ_SET_SCORE_TYPE_TOKEN = new TypeToken<List<ReqScoreDataWithFactorType>>() {
	};

	/**
	 * Maps a method name to its Method, and stays empty when the class lookup fails.
	 */
	private Map<String, Method> mMethods = new HashMap<String, Method>();
	
	/**
	 * If apiconfig names no class, the stack trace is printed and mMethods stays empty, so every
	 * later call finds nothing and returns null.
	 */
	public NativeSDKCaller(String apiconfig, Class<? extends Annotation> klass) {
		try {
			mMethods = getMethodsByAnnotation(apiconfig, klass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Scans the public methods, inherited ones included, and keeps those carrying klass. Methods
	 * that share a name overwrite one another in the map, so only one overload survives, and which
	 * one depends on the unspecified order of getMethods.
	 */
	public static Map<String, Method> getMethodsByAnnotation(String apiconfig, Class<? extends Annotation> klass) throws ClassNotFoundException {
		Map<String, Method> methods = new HashMap<String, Method>(); 
		for (Method method : Class.forName(apiconfig).getMethods()) {
			if (method.getAnnotation(klass) != null) {
				methods.put(method.getName(), method);
			}
		}
		return methods;
	}

	/**
	 * Returns the invoked method's result, or null when the name is unknown, the shape is
	 * unsupported or anything throws. With two parameters, the first is the request model and the
	 * second a listener. With one, it is a listener if makeListener recognizes its type and a
	 * request model otherwise. With none, the method is called bare.
	 */
	public Object callNativeSDK(Object receiver, String methodName, String request, SendMessageToUnityPojo unityPojo) {
		
		Method m = mMethods.get(methodName);
		Log.d(TAG,"callNativeSDK - methodName : "+ methodName + ", request : "+request);
		try
		{
			if (m != null) {
				Class<?>[] methodParams = m.getParameterTypes();
				// getParameterTypes gives an empty array, never null, for a method without
				// parameters, so that case reaches the zero-length branch.
				if (methodParams != null) {
					Object listner;
					if (methodParams.length == 2) {
						
						//patten1 json request & callback
						listner = makeListener(methodParams[1], unityPojo);
						Log.d(TAG,"patten1 : "+ methodName + ", request : "+request + ", isArg2Correct : " + listner);
						// A second parameter that is neither Callback nor LGChannelAPIListener
						// means nothing is invoked and null is returned.
						if(listner == null)
						{
							Log.d(TAG,"not support Method");
						}
						else
						{
							// convertToModel returns null on bad JSON, and that null is passed on
							// as the argument.
							return m.invoke(receiver, convertToModel(request, methodParams[0]), listner);
						} 
					} else if (methodParams.length == 1) {
						//Patten2 only json request
						//patten3 only callback
						listner = makeListener(methodParams[0], unityPojo);
						if(listner == null)
						{
							Log.d(TAG,"patten2 : "+ methodName + ", request : "+request);
							Object ret = m.invoke(receiver, convertToModel(request, methodParams[0]));
							Log.d(TAG,"patter2 ret:"+ ret);
							// invoke returns null for a void method or a null result. Swapping in
							// a fresh Object lets the caller tell a completed request-only call
							// from a failure, which returns null.
							if (ret == null) ret = new Object();
							return ret;
						}
						else
						{
							Log.d(TAG,"patten3 : "+ methodName + ", isArg2Correct : " + listner);
							return m.invoke(receiver, listner);	
						}
					} else if (methodParams.length == 0) {
						//patten4 no request & no callback
						Log.d(TAG,"patten4 : "+ methodName);
						return m.invoke(receiver);
					} else {
						Log.d(TAG,"not support Method" );
					}
				} else {
					Log.d(TAG,"Can't find Method" );
				}
			} else {
				Log.d(TAG,"Can't find Method" );
			}
		}
		catch (Exception e) {
			// Errors thrown inside the invoked method arrive wrapped in InvocationTargetException
			// and end up here too.
			Log.d(TAG,"Exception : " , e);
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	private Object convertToModel(String request, Class klass) {
		try {
			Log.d(TAG,"request : " + request);
			Log.d(TAG,"klass : " + klass.getName());
			Method typeToken = null;
			try {
				
				typeToken = klass.getMethod("typeToken");
				try {
					if (klass.equals(LGSendMessageModel.class)) {
						Log.d(TAG,"check[LGSendMessageModel]"+request);
						Log.i(TAG, "changed:"+gson.toJsonTree(request));
						try {
							JSONObject sRequest = new JSONObject(request);

							// Each field is fetched as text and then parsed by Gson into its typed
							// list or map. getString throws when a key is missing.
							String strUserIds = sRequest.getString("userIds");
							List<String> userIds = gson.fromJson(strUserIds, STRING_LIST_TYPE);

							String strMsg = sRequest.getString("msg");
							Map<String, String> msg = gson.fromJson(strMsg, STRING_MAP_TYPE);

							String strSubMsg = sRequest.getString("subMsg");
							Map<String, String> subMsg = gson.fromJson(strSubMsg, STRING_MAP_TYPE);

							String strAltMsg = sRequest.getString("altMsg");
							Map<String, String> altMsg = gson.fromJson(strAltMsg, STRING_MAP_TYPE);

							String strLinkMsg = sRequest.getString("linkMsg");
							Map<String, String> linkMsg = gson.fromJson(strLinkMsg, STRING_MAP_TYPE);
							LGSendMessageModel lgSendMessage = LGSendMessageModel.create(userIds, sRequest.getString("templateId"), msg, subMsg, altMsg, linkMsg);
							Log.d(TAG,"lgSendMessage:"+lgSendMessage.toString());
							return lgSendMessage;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					} else if (klass.equals(LGGetScoreModel.class)) {
						Log.d(TAG,"check[LGGetScoreModel]"+request);
						Log.i(TAG, "changed:"+gson.toJsonTree(request));
						try {
							JSONObject sRequest = new JSONObject(request);
							String strListFactor = sRequest.getString("listFactor");
							List<ReqFactor> listFactor = gson.fromJson(strListFactor, REQ_GET_SCORE_TYPE_TOKEN.getType());
							LGGetScoreModel lgGetScore = LGGetScoreModel.create(sRequest.getString("txid"), listFactor);
							Log.d(TAG,"lgGetScore:"+lgGetScore.toString());
							return lgGetScore;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					} else if (klass.equals(LGSetScoreModel.class)) {
						Log.d(TAG,"check[LGSetScoreModel]"+request);
						Log.i(TAG, "changed:"+gson.toJsonTree(request));
						try {
							JSONObject sRequest = new JSONObject(request);
							String strInputScoreWithFactorType = sRequest.getString("inputScoreWithFactorType");
							List<ReqScoreDataWithFactorType> inputScoreWithFactorType = gson.fromJson(strInputScoreWithFactorType, REQ_SET_SCORE_TYPE_TOKEN.getType());
							LGSetScoreModel lgSetScore = LGSetScoreModel.create(sRequest.getString("txid"), inputScoreWithFactorType);
							Log.d(TAG,"lgSetScore:"+lgSetScore.toString());
							return lgSetScore;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// typeToken is invoked with the Class object as receiver, which works only
					// when typeToken is static, because the receiver is then ignored.
					return gson.fromJson(request, (Type)typeToken.invoke(klass));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				
			} catch (NoSuchMethodException e) {
				// With no typeToken method, LGAggregateRequest uses its own JSON reader, and any
				// other class is filled by Gson directly.
				if (klass.equals(LGAggregateRequest.class)) {
					LGAggregateRequest lgAggReq = LGAggregateRequest.fromJson(request);
					Log.i(TAG,"[LGAggregateRequest] check internalMap>>"+InternalAggregateRequestHelper.getInternalMap(lgAggReq));
					return lgAggReq;				}
				return gson.fromJson(request, klass);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} 
		return null;
	}

	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object makeListener(Class<?> klass, SendMessageToUnityPojo pojo) {
		Object object = null;
		
		if (Callback.class.equals(klass)) {
			Log.d(TAG,"\r\nCALLBACK :"+klass);
			object = new listenerCallBack(pojo);
		} else if(LGChannelAPIListener.class.equals(klass)){
			object = new listenerChannelCallback(pojo);
		} else {
			Log.d(TAG,"Wrong listener was called by LGCore.");
		}
		
		return object;
	}
	
	/**
	 * Reports every result as a success: status is always STAT_SUCCESS, and the pojo's serviceId
	 * and registTime are echoed back.
	 */
	class listenerCallBack<T> implements Callback<T> {
		
		private SendMessageToUnityPojo unityPojo = null;
		
		listenerCallBack(SendMessageToUnityPojo pojo) {
			unityPojo = pojo;
		}
		
		@Override
		public void call(T arg) {
			Log.d(TAG,"======arg:"+arg);
			Log.d(TAG,"======arg(toString):"+String.valueOf(arg));
			Log.d(TAG,"======arg(json):"+gson.toJson(arg));
			String rstMsg = gson.toJson(arg);
			// serviceId and registTime are inserted without quotes, so they must be JSON literals
			// for the reply to parse. For example, serviceId 3, registTime 100 and a result that
			// serializes to {"a":1} give
			// {"serviceId":3,"status":<code>,"registTime":100,"RstMsg":{"a":1}}.
			UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), 
					"{\"serviceId\":"+unityPojo.getServiceId() +",\"status\":"+LGCoreStatus.STAT_SUCCESS.getCode()+",\"registTime\":"+unityPojo.getRegistTime()+",\"RstMsg\":" + rstMsg + "}");
		}
		
	}
	
	/**
	 * Unlike listenerCallBack, each reply uses a fixed, quoted command name as serviceId and
	 * passes the SDK status through. It also stamps registTime with the current time in
	 * milliseconds rather than the pojo's value.
	 */
	class listenerChannelCallback implements LGChannelAPIListener {
		
		private SendMessageToUnityPojo unityPojo = null;
		
		public listenerChannelCallback(SendMessageToUnityPojo pojo) {
			unityPojo = pojo;
				
		}
		
		@Override
		public void onGetMyProfileAsyncComplete(int status, String statusMessage,
				Profile myProfile) {
			Log.d(TAG,"status:" + status + ", statusMessage:" + statusMessage);
			String command = "getMyProfile";
			UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), 
					"{\"serviceId\":\""+command +"\",\"status\":"+status+",\"registTime\":"+System.currentTimeMillis()+",\"RstMsg\":" + gson.toJson(myProfile) + "}");
		}
		
		@Override
		public void onGetMyFriendsAsyncComplete(int status, String statusMessage,
				Users friendsList) {
			Log.d(TAG,"status:" + status + ", statusMessage:" + statusMessage);
			String command = "getMyFriends";
			UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), 
					"{\"serviceId\":\""+command +"\",\"status\":"+status+",\"registTime\":"+System.currentTimeMillis()+",\"RstMsg\":" + gson.toJson(friendsList) + "}");
		}
		
		@Override
		public void onGetMyGameFriendsAsyncComplete(int status, String statusMessage,
				Users friendsList) {
			Log.d(TAG,"status:" + status + ", statusMessage:" + statusMessage);
			String command = "getMyGameFriends";
			UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), 
					"{\"serviceId\":\""+command +"\",\"status\":"+status+",\"registTime\":"+System.currentTimeMillis()+",\"RstMsg\":" + gson.toJson(friendsList) + "}");
		}
		
		@Override
		public void onSendMessageAsyncComplete(int status, String statusMessage) {
			Log.d(TAG,"status:" + status + ", statusMessage:" + statusMessage);
			// Gson serializes the empty string as a quoted empty JSON string, so RstMsg is "" in
			// the reply.
			String result = "";
			String command = "sendMessage";
			UnityPlayer.UnitySendMessage(unityPojo.getGameObjectName(), unityPojo.getCallbackName(), 
					"{\"serviceId\":\""+command +"\",\"status\":"+status+",\"registTime\":"+System.currentTimeMillis()+",\"RstMsg\":" + gson.toJson(result) + "}");
		}
	}
}
