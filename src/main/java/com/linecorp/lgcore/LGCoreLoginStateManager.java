/*
 * Holds the lan and litmus check results pushed in through setState and decides on a background
 * thread whether login may go ahead. The results sit in static fields guarded by sInstanceLock.
 * The BackgroundThread created by start polls copies of them until they allow login, block it, ask
 * for a game restart, or the timeout passes. setState can cut the wait short by interrupting the
 * thread when a result blocks login. Call createInstance before start so that getInstance and
 * disposeThread find the instance.
 */
package com.linecorp.lgcore;

import com.linecorp.game.commons.android.Log;
import com.google.gson.Gson;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLoginType;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.login.LGLogin;
import com.linecorp.lgcore.model.LGErrorResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LAN/LITMUS 의 결과를 받아와서 저장해 놓고,
 * 그 결과에 따라 로그인 진행 여부를 결정합니다.
 */

public class LGCoreLoginStateManager {

	private static final String TAG = "LGCoreLoginStateManager";
	
	/**
	 * Single shared instance; createInstance sets it and getInstance returns it, possibly null
	 * before the first createInstance.
	 */
	private static LGCoreLoginStateManager sInstance = null;
	/**
	 * Monitor that guards sInstance and the two result statuses; setState, createInstance,
	 * getInstance and the read methods all synchronize on it.
	 */
	private final static Object sInstanceLock = new Object[0];
	private BackgroundThread thread;
	/**
	 * Latest lan and litmus status codes stored by setState; start resets both to UNKNOWN, which
	 * keeps the thread waiting.
	 */
	private static int lanResultStatus = LGCoreStatus.UNKNOWN.getCode();
	private static int litmusResultStatus = LGCoreStatus.UNKNOWN.getCode();
	/**
	 * Latch set once a blocking result is seen; while true, setState ignores every later result
	 * until start clears it.
	 */
	private static boolean isSendAnyMessageToCore = false;
	//line login을 사용하게 되면, default login을 사용하지 않는 것에 대한 예외처리를 위해.
	private static boolean isLeadLineLogin = false;

	private LGCoreLoginStateManager(){
	}

	/**
	 * A second call keeps the same object but interrupts any running thread first, so that thread
	 * exits without logging in before start creates a new one.
	 */
	public static LGCoreLoginStateManager createInstance() {
		synchronized (sInstanceLock) {
			if (sInstance == null) {
				Log.d(TAG, "create new instance.");
				sInstance = new LGCoreLoginStateManager();
				return sInstance;
			} else {
				Log.i(TAG,"re-use the previous instance.(dispose previous instance)");
				disposeThread();
				return sInstance;
			}
		}
	}

	public static LGCoreLoginStateManager getInstance() {
		synchronized (sInstanceLock) {
			return sInstance;
		}
	}

	/**
	 * Interrupting makes the running thread return at its next interrupt check or sleep, so no
	 * login is performed; does nothing when there is no instance or no thread yet.
	 */
	public static void disposeThread(){
		if(sInstance == null){
			Log.i(TAG, "dispose is called. (Instance is null.)");
		}else{
			if (getInstance().thread != null) {
				Log.i(TAG, "dispose is called(thread).");
				getInstance().thread.interrupt();
			}
		}
	}


	/**
	 * Waits on the shared results and performs exactly one outcome: login, a restart request, or
	 * returning silently.
	 */
	class BackgroundThread extends Thread implements Runnable {

		private final LGLogin lgLogin;
		private final LGCoreListener lgCoreListener;
		private final int lgLoginType;
		/**
		 * Thread-local copies of the shared statuses, refreshed only inside the polling branch, so
		 * the first decisions start from UNKNOWN.
		 */
		private int lanCheckResult = LGCoreStatus.UNKNOWN.getCode();
		private int litmusCheckResult = LGCoreStatus.UNKNOWN.getCode();

		public BackgroundThread(LGLoginType lgLoginType, LGLogin lgLogin, LGCoreListener lgCoreListener) {
			this.lgLoginType = lgLoginType.getCode();
			this.lgLogin = lgLogin;
			this.lgCoreListener = lgCoreListener;
			Log.i(TAG, "lgLoginType:" + lgLoginType + ", lgLogin:" + lgLogin + ", lgCoreListener:" + lgCoreListener);
		}

		public void run() {
			long startTime = System.currentTimeMillis();
			int loopCount = 0;
			
			try {
				// Keeps looping until lan is STAT_SUCCESS and litmus is STAT_NOT_DETECT_CHEATING
				// together; that pair falls through to login.
				while (lanCheckResult != LGCoreStatus.STAT_SUCCESS.getCode() || litmusCheckResult != LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode()) {
					if(Thread.currentThread().isInterrupted()){
						Log.i(TAG, "========[isInterrupted.]========");
						return;
					}

					loopCount++;
					// Lan force update or maintenance ends the thread with no login, whatever
					// litmus reported.
					if(lanCheckResult == LGCoreStatus.STAT_FORCE_UPDATE.getCode() || lanCheckResult == LGCoreStatus.STAT_MAINTENANCE.getCode()){
						Log.e(TAG, "lanCheckResult:"+lanCheckResult);
						Log.e(TAG, "Don't proceed login(lan)! and ignore litmus error.");
						return;
					}else if((lanCheckResult == LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR || lanCheckResult == LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN)
							&& litmusCheckResult == LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode()){
						// A lan network or generic lan error with litmus clear still logs in; for
						// example, lan LGCORE_ERROR_LAN plus litmus clear breaks out of the loop
						// to the login call.
						Log.e(TAG, "lan error:"+lanCheckResult+" Ignore lan error, if litmus result is ok. litmusCheckResult:"+ litmusCheckResult);
						Log.i(TAG, "litmus return CLEAR without any problem.");
						Log.i(TAG,"proceed to login!!");
						break;
					}else if((lanCheckResult == LGCoreStatus.STAT_REFRESH_APP_INFO.getCode() || lanCheckResult == LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID.getCode()) &&
							litmusCheckResult == LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode()){
						Log.e(TAG, "lan error:"+lanCheckResult+" Ignore lan error, if litmus result is ok. litmusCheckResult:"+ litmusCheckResult);
						Log.i(TAG, "litmus return CLEAR. send onGameRestart message to LGCore.");

						JSONObject jsonData = null;
						int statusCode = -1;
						String statusReason = "";

						// Picks the restart status code and reason from the lan code; the error
						// response always carries LGCORE_ERROR_LAN.
						if(lanCheckResult == LGCoreStatus.STAT_REFRESH_APP_INFO.getCode()){
							statusCode = LGCoreStatus.STAT_REFRESH_APP_INFO.getCode();
							statusReason = "refresh app info.";
						}else if(lanCheckResult == LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID.getCode()){
							statusCode = LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID.getCode();
							statusReason = "lan unsupported appId.";
						}

						LGErrorResponse errorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, statusReason);
						// If the conversion fails, jsonData stays null and is passed to the
						// listener as null.
						try {
							jsonData = new JSONObject(new Gson().toJson(errorResponse));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The restart request replaces login; returning here means no login call
						// follows.
						lgCoreListener.onGameRestart(
								LGCoreCommand.CMD_LOGIN.getCode(),
								statusCode,
								jsonData,
								new JSONObject()
						);
						return;
					}else if(litmusCheckResult == LGCoreStatus.STAT_DETECT_CHEATING.getCode() ||
							litmusCheckResult == LGCoreStatus.STAT_USER_DISAGREE_GETTING_LOG.getCode() ||
							litmusCheckResult == LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode()){
						// These litmus results end the thread without login even when lan
						// succeeded.
						Log.e(TAG, "litmusCheckResult:"+litmusCheckResult);
						Log.e(TAG,"Don't proceed login(litmus)! and ignore lan error.");
						return;
					}else{
						// poll the shared results only every 30 iterations
						if(loopCount % 30 == 0){
							Log.e(TAG,"check lan/litmus:"+(System.currentTimeMillis() - startTime));
							lanCheckResult = readLanResult();
							litmusCheckResult = readLitmusResult();

							// Once the elapsed time reaches the timeout, the loop breaks and login
							// runs despite unresolved results. The check only happens on polling
							// iterations.
							if(System.currentTimeMillis() - startTime >= LGCoreConstants.LGCORE_CONNECTION_TIMEOUT){
								Log.e(TAG,"Bigger than timeout:"+ LGCoreConstants.LGCORE_CONNECTION_TIMEOUT+"! Do force login.");
								break;
							}
						}
						// Sleeping 1 ms per iteration with a poll every 30th iteration spaces
						// polls at least about 30 ms apart. An interrupt during the sleep aborts
						// without login.
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							Log.e(TAG,"interrupted thread.");
							Log.e(TAG,"skip login. lanCheckResult:"+lanCheckResult+", litmusCheckResult:"+litmusCheckResult);
							return;
						}
					}
				}

				Log.i(TAG,"==============[do login(" + lgLoginType + ")]==============:" + (System.currentTimeMillis() - startTime));
				// An UNKNOWN type uses the plain login; otherwise a lead-line request from
				// setState takes priority, and the remaining types log in without a view, passing
				// whether the type is LINE.
				if(lgLoginType == LGLoginType.UNKNOWN.getCode()){
					Log.d(TAG, ">>>login!");
					lgLogin.login();
				}else if(isLeadLineLogin){
					Log.d(TAG, ">>>isLeadLineLogin:"+isLeadLineLogin+", loginType:"+lgLoginType);
					lgLogin.leadLineLogin();
				}else{
					Log.d(TAG, ">>>loginWithoutView!");
					lgLogin.login(lgLoginType == LGLoginType.LINE.getCode());
				}
			} catch (Exception e) {
				// Any exception in the checks or the login call is only logged, and the thread
				// ends.
				Log.e(TAG,"error!!", e);
			}
		}}

	/**
	 * Resets the shared statuses and flags before starting, so results from an earlier attempt do
	 * not decide this one.
	 */
	public void start(LGLogin lgLogin, LGLoginType lgLoginType, LGCoreListener lgCoreListener){
		lanResultStatus = LGCoreStatus.UNKNOWN.getCode();
		litmusResultStatus = LGCoreStatus.UNKNOWN.getCode();
		isSendAnyMessageToCore = false;
		isLeadLineLogin = false;
		// Replaces the thread reference that disposeThread interrupts; an older thread is not
		// interrupted here.
		this.thread = new BackgroundThread(lgLoginType, lgLogin, lgCoreListener);
		this.thread.start();
	}
	
	/**
	 * Reads under the lock so the background thread sees values written by setState.
	 */
	protected static int readLanResult(){
		synchronized (sInstanceLock) {
			return lanResultStatus;
		}
	}

	protected static int readLitmusResult(){
		synchronized (sInstanceLock) {
			return litmusResultStatus;
		}
	}
	
	/**
	 * jsonData must be non-null because the first log line calls toString on it. Only login and
	 * lead-line-login commands are handled; others are logged and dropped.
	 */
	public static void setState(int type, int cmdCode, int statCode, JSONObject jsonData) {
		Log.i(TAG, "type:" + type + ", command:" + cmdCode + ", status:" + statCode + ", errJson:" + jsonData.toString());
		synchronized (sInstanceLock) {
			if (cmdCode == LGCoreCommand.CMD_LOGIN.getCode() || cmdCode == LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode()) {

				Log.i(TAG,"====== isSendAnyMessageToCore:"+isSendAnyMessageToCore);

				if(cmdCode == LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode()){
					Log.i(TAG,"======[CALLED BY LEAD_LINE_LOGIN] isLeadLineLogin:"+isLeadLineLogin);
					// Stays true until the next start, steering the thread to leadLineLogin.
					isLeadLineLogin = true;
				}

				if(!isSendAnyMessageToCore){
					// type 0: litmus result, type 1: lan result
					if(type == 0){
						litmusResultStatus = statCode;
						Log.i(TAG,"====== litmusResultStatus:"+litmusResultStatus);

						if(statCode == LGCoreStatus.STAT_DETECT_CHEATING.getCode() ||
								statCode == LGCoreStatus.STAT_USER_DISAGREE_GETTING_LOG.getCode() ||
								statCode == LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode() ||
								statCode == LGCoreStatus.STAT_DETECT_APP_MODIFICATION.getCode() ||
								statCode == LGCoreStatus.STAT_DETECT_BLUESTACKS.getCode()) {


							// These litmus codes latch the block and interrupt the thread, so no
							// login happens even before the thread polls.
							Log.e(TAG, "litmusResultStatus:"+statCode);
							Log.e(TAG,"Don't proceed login(litmus)! and ignore lan error.");
							isSendAnyMessageToCore = true;

							LGCoreLoginStateManager.disposeThread();
						}
					}else if(type == 1){
						lanResultStatus = statCode;
						Log.i(TAG,"====== lanResultStatus:"+lanResultStatus);

						// Force update or maintenance latches the block and interrupts the thread
						// at once.
						if(statCode == LGCoreStatus.STAT_FORCE_UPDATE.getCode() || statCode == LGCoreStatus.STAT_MAINTENANCE.getCode()){
							Log.e(TAG, "lanResultStatus:"+statCode);
							Log.e(TAG,"Don't proceed login(lan)! and ignore litmus error.");
							isSendAnyMessageToCore = true;
							Log.e(TAG,"Don't proceed login! STAT_MAINTENANCE/STAT_FORCE_UPDATE:"+statCode);

							LGCoreLoginStateManager.disposeThread();
						}

						// Any non-success lan status is examined further; refresh and unsupported
						// codes are kept as stored, for the thread to turn into a restart request.
						if(statCode != LGCoreStatus.STAT_SUCCESS.getCode()){
							try {
								if(statCode == LGCoreStatus.STAT_REFRESH_APP_INFO.getCode()) {
									Log.e(TAG, "Don't proceed login and don't ignore litmus check! STAT_REFRESH_APP_INFO:"+statCode);
								}else if(statCode == LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID.getCode()){
									Log.e(TAG, "Don't proceed login and don't ignore litmus check! STAT_UNSUPPORTED_LAN_APP_ID:"+statCode);
								}else if(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR == jsonData.getInt("code")){
									// Replaces the stored status with the error code read from the
									// JSON, which is the value the thread matches; for example,
									// code LGCORE_ERROR_LAN_NETWORK_ERROR becomes lanResultStatus.
									Log.e(TAG, "tracking lan network error. errJson:" + jsonData.toString());
									lanResultStatus = LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR;
								} else if (LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN == jsonData.getInt("code")) {
									Log.e(TAG, "tracking lan error. errJson:" + jsonData.toString());
									lanResultStatus = LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN;
								}else {
									// Other codes leave the raw status stored, so the thread keeps
									// waiting until a later result or the timeout.
									Log.i(TAG, "lan error. check:" + jsonData.getInt("code"));
								}
							}catch (JSONException e){
								// A missing or non-integer code leaves the raw status stored as it
								// was.
								Log.e(TAG,"skip json parse error.");
							}
						}
					}
				}else{
					Log.i(TAG,"already send a error message to LGCore. Don't send any message at all.");
				}
			}
		}
	}
}
