/*
 * Turns LineNotice notice, board and app-info results into a status code plus org.json payloads
 * for an LGLanListener, and keeps the app info and server addresses cached in LGCore login data in
 * step with what the notice server returns. Callers must run initialize first: it builds the
 * LanConfigure that the request methods call through and registers the six LineNoticeCallback
 * fields and the notice listener on it. Notice request methods clear isMaintenance and record
 * coreCmd and lanCmd before starting a LanConfigure call. The matching callback later converts the
 * result, may update login data through LGCore, and calls the listener. The notice listener's
 * finish and move-to-back events read those same three fields.
 */
package com.linecorp.lgcore.lan;

import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.google.common.base.Function;
import com.google.gson.Gson;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLanCommand;
import com.linecorp.lgcore.listener.LGLanListener;
import com.linecorp.lgcore.model.AppInfo;
import com.linecorp.lgcore.model.LGErrorResponse;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLanReadConfirmModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.ServerAddress;
import com.linecorp.lgcore.util.LGNetworkUtil;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import jp.naver.common.android.notice.AbstractLineNoticeListener;
import jp.naver.common.android.notice.LineNotice;
import jp.naver.common.android.notice.LineNoticeCallback;
import jp.naver.common.android.notice.appinfo.dto.AppInfoData;
import jp.naver.common.android.notice.board.model.BoardNewCount;
import jp.naver.common.android.notice.board.model.DocumentContent;
import jp.naver.common.android.notice.board.model.DocumentList;
import jp.naver.common.android.notice.model.NoticeCallbackResult;
import jp.naver.common.android.notice.model.NoticeException;
import jp.naver.common.android.notice.model.NoticeOption;
import jp.naver.common.android.notice.model.NotificationReadResult;
import jp.naver.common.android.notice.notification.model.NotificationData;
import jp.naver.common.android.notice.notification.model.NotificationList;
import jp.naver.common.android.notice.notification.model.NotificationType;
import jp.naver.common.android.notice.notification.model.UnifiedNotices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges LineNotice, through a LanConfigure instance, to a single LGLanListener. The board
 * callbacks report under CMD_LAN and their own LGLanCommand; every other callback uses the shared
 * coreCmd and lanCmd fields, so its results are tagged with the command of the most recent request
 * that set those fields.
 */
public class LGLan {

    private static final String TAG = "LGLan";
    /**
     * One shared Gson instance turns every LGErrorResponse and notice model into JSON text, which
     * is then reparsed into an org.json JSONObject, because the listener takes JSONObject rather
     * than Gson trees.
     */
    private static final Gson gson = new Gson();
    @Nullable private String appInnerLinkCallbackName;
    @Nullable private String showBannerCallbackName;
    private String appId;
    /**
     * Besides going to LanConfigure, phase seeds the default ServerAddress in
     * parseServerAddressCache, so the fallback addresses compared against stored login data follow
     * this value.
     */
    private String phase;
    private String logLevel;
    private String whitelist;

    /**
     * Only stores the four settings; no LineNotice work starts until initialize builds the
     * LanConfigure from them.
     */
    public LGLan(String appId, String phase, String logLevel, String whitelist) {
        Log.d(TAG, "is called. appId:" + appId + ", phase:" + phase + ", whitelist:" + whitelist);
        this.appId = appId;
        this.phase = phase;
        this.logLevel = logLevel;
        this.whitelist = whitelist;
    }

    /**
     * Only showNotice, showNoticeUseOption, getNotice and getNoticeUseOption assign this. The
     * app-info callback reports it too, so it carries whatever the last notice request left, or
     * null if none has run yet.
     */
    @Nullable
    private LGCoreCommand coreCmd;

    @Nullable
    public String getAppInnerLinkCallbackName() {
        return appInnerLinkCallbackName;
    }

    public void setAppInnerLinkCallbackName(@Nullable String appInnerLinkCallbackName) {
        this.appInnerLinkCallbackName = appInnerLinkCallbackName;
    }

    @Nullable
    public String getShowBannerCallbackName() {
        return showBannerCallbackName;
    }

    public void setShowBannerCallbackName(@Nullable String showBannerCallbackName) {
        this.showBannerCallbackName = showBannerCallbackName;
    }

    /**
     * Assigned only by the notice request methods, like coreCmd. An app-info result is therefore
     * tagged with the lanCmd of the last notice request, not with a command for the app-info call.
     */
    @Nullable
    private LGLanCommand lanCmd;

    /**
     * Placeholder that only logs an error. initialize replaces it, so any result delivered before
     * then reaches nobody except that log line.
     */
    private LGLanListener lgLanListener = new LGLanListener() {
        @Override
        public void onResultFromLan(@Nullable LGCoreCommand cmd, @Nullable LGCoreStatus stat, @Nullable LGLanCommand lanCmd,
                @Nullable JSONObject error, @Nullable JSONObject data) {
            Log.e(TAG, "data going through default lan listener! you should set a custom lan listener!");
        }
    };

    /**
     * Set by either notice callback when a maintenance notice is found, and cleared by each of the
     * four notice request methods. onFinishShowNotifications therefore sees only what the latest
     * request's result found.
     */
    private boolean isMaintenance = false;

    /**
     * Null until initialize runs. Request methods call through it without a null check, so none of
     * them may run before initialize.
     */
    @Nullable
    private LanConfigure lanConfigure;

    /**
     * Converts a unified LineNotice result (notifications, board new count and app info together)
     * into one listener call. It derives a status from the notices, syncs app info and server
     * addresses into login data, then reports the first matching outcome in this order: refresh,
     * success, force update, maintenance, unknown failure. Unlike showNoticeCallback, it ignores
     * notices that fail LineNotice.isValidNotificationDate.
     */
    private LineNoticeCallback<UnifiedNotices> noticeCallback = new LineNoticeCallback<UnifiedNotices>() {

        @Override
        public void onResult(boolean success, NoticeCallbackResult<UnifiedNotices> result) {
            Log.d(TAG, "noticeCallback success:" + success + ", coreCmd:" + coreCmd.getCode() + ", lanCmd:" + lanCmd.getCode());
            // Accumulates status codes, one per qualifying notice. With one force-update notice
            // and nothing else it ends equal to STAT_FORCE_UPDATE's code. With one maintenance
            // notice it equals STAT_MAINTENANCE's code. With both it holds their sum. Zero means
            // no such notice.
            int retStat = 0;
            // Stays empty unless the notification, new-count and app-info parts all succeeded;
            // emptiness is later the signal that switches retStat to UNKNOWN.
            String strUnifiedData = "";
            JSONObject sUnifiedJson;

            try {
                Log.i(TAG, "result:" + result.toString());

                // The success parameter only reaches the log; branching uses result.isSuccess(),
                // and the else branch reports result.getError().
                if (result.isSuccess()) {
                    UnifiedNotices unifiedData = result.getData();
                    Log.d(TAG, "notice callback! [unifiedData]:" + unifiedData.toString());
                    if(unifiedData != null) {
                        Log.i(TAG, "unifiedData.notificationResult:" + unifiedData.notificationResult
                                + ", unifiedData.newCountResult:" + unifiedData.newCountResult
                                + ", unifiedData.appInfoResult:" + unifiedData.appInfoResult);
                        if(unifiedData.notificationResult) {
                            if(unifiedData.newCountResult && unifiedData.appInfoResult) {
                                // The whole UnifiedNotices is serialized only when all three parts
                                // succeeded. The text is reparsed into sUnifiedJson below, so the
                                // listener gets the Gson field layout of UnifiedNotices.
                                strUnifiedData = gson.toJson(unifiedData);
                            } else {
                                Log.e(TAG,"unifiedData contains error");
                                Log.e(TAG,"unifiedData.appInfoError:" + unifiedData.appInfoError);
                                Log.e(TAG,"unifiedData.newCountError:" + unifiedData.newCountError);
                            }
                            Log.d(TAG, "[check]strUnfiedData:" + strUnifiedData);
                        } else {
                            Log.e(TAG,"unifiedData.notification contains error");
                            Log.e(TAG,"if newCountResult and appInfoResult are not null, we can not parse the unifiedData to JSONObject without any custom configuration.");

                            Log.e(TAG,"[check]unifiedData.notificationError:" + unifiedData.notificationError);
                            Log.e(TAG,"[check]unifiedData.appInfoError:" + unifiedData.appInfoError);
                            Log.e(TAG,"[check]unifiedData.newCountError:" + unifiedData.newCountError);
                        }
                    }
                    Log.d(TAG, "[check]strUnfiedData:" + strUnifiedData);

                    // The notification list is only read when notificationResult is true; on
                    // failure only the error is logged.
                    NotificationList noticeList = unifiedData.notifications;
                    if (unifiedData.notificationResult) {
                        List<NotificationData> notifications = noticeList.getNotifications();
                        for (NotificationData each : notifications) {
                            // Notices outside their valid date window add nothing to retStat and
                            // cannot set isMaintenance.
                            if (!LineNotice.isValidNotificationDate(each)) {
                                continue;
                            }
                            // Types are matched by comparing String.valueOf text, so a notice
                            // counts when its type's text equals the constant's text. A null type
                            // becomes "null" and matches neither check.
                            if (String.valueOf(NotificationType.forceupdate).equals(String.valueOf(each.getType()))) {
                                retStat += LGCoreStatus.STAT_FORCE_UPDATE.getCode();
                            }
                            if (String.valueOf(NotificationType.maintenance).equals(String.valueOf(each.getType()))) {
                                retStat += LGCoreStatus.STAT_MAINTENANCE.getCode();
                                // Recorded for onFinishShowNotifications, which reports
                                // STAT_WHITE_LIST_USER only when this is true and the user is on
                                // the white list.
                                isMaintenance = true;
                            }
                        }
                    } else {
                        if (unifiedData.notificationError != null) {
                            Log.e(TAG, "notice callback. error(" + unifiedData.notificationError.getType() + "):[" + unifiedData.notificationError.getMessage() + "]" + unifiedData.notificationError.getLocalizedMessage());
                        } else {
                            Log.e(TAG, "notice callback. unifiedData.notificationError is null.");
                        }
                    }

                    BoardNewCount newCountData = unifiedData.newCount;
                    if (unifiedData.newCountResult) {
                        Log.d(TAG, "notice callback. [newCount]:" + newCountData.getNewCount());
                    } else {
                        if (unifiedData.newCountError != null) {
                            Log.e(TAG, "notice callback. error(" + unifiedData.newCountError.getType() + "):[" + unifiedData.newCountError.getMessage() + "]" + unifiedData.newCountError.getLocalizedMessage());
                        } else {
                            Log.e(TAG, "notice callback. unifiedData.newCountError is null.");
                        }
                    }

                    // A one-element array, because the anonymous Function below can only capture
                    // effectively final locals; writing into element 0 lets it hand the result
                    // back. The flag is read after withLoginData returns.
                    final Boolean[] isAppInfoChanged = {false};
                    boolean isServerAddressChanged = false;
                    if (unifiedData.appInfoResult) {
                        final AppInfoData appInfo_from_LAN_server = unifiedData.appInfo;

                        // The function receives the current login data and returns the version to
                        // keep. On every successful app-info part, the app version and both market
                        // links are overwritten with the server's values, whether or not they
                        // changed.
                        LGCore.withLoginData(new Function<LGLoginData, LGLoginData>() {
                            @Nullable
                            @Override
                            public LGLoginData apply(@Nullable LGLoginData loginData) {
                                LGLoginData data;
                                AppInfo loaded_appinfo_from_cache = loginData.appInfo();

                                Log.i(TAG, "========[LAN0]========load_appinfo_from_cache:" + loaded_appinfo_from_cache);

                                if (loaded_appinfo_from_cache == null) {   //Cached AppInfo does not exist.
                                    Log.i(TAG, "========[LAN0]========load_appinfo_from_cache is null. Creates new appInfo.");
                                    // With nothing cached, a new AppInfo stands in for the cache.
                                    // The server's links are compared with that new object's link
                                    // values, so any difference from them counts as a change.
                                    AppInfo appInfoTmp = new AppInfo();
                                    appInfoTmp.setAppVersion(LGResourceUtil.getAppVersion());
                                    // String.valueOf turns a null server link into the text
                                    // "null". A server with no marketAppLink therefore compares
                                    // and stores "null", and a cached "null" then matches on the
                                    // next result.
                                    isAppInfoChanged[0] = (!String.valueOf(appInfo_from_LAN_server.marketAppLink).equals(appInfoTmp.getMarketAppLink())
                                            || !String.valueOf(appInfo_from_LAN_server.marketBrowserLink).equals(appInfoTmp.getMarketBrowserLink()));

                                    Log.i(TAG, "========[LAN0]========isAppInfoChanged:" + String.valueOf(isAppInfoChanged[0]));

                                    // The local app version set above is replaced by the server's
                                    // version before the new AppInfo is stored.
                                    appInfoTmp.setAppVersion(String.valueOf(appInfo_from_LAN_server.version));
                                    appInfoTmp.setMarketAppLink(String.valueOf(appInfo_from_LAN_server.marketAppLink));
                                    appInfoTmp.setMarketBrowserLink(String.valueOf(appInfo_from_LAN_server.marketBrowserLink));
                                    data = loginData.updateAppInfo(appInfoTmp);
                                } else {
                                    Log.i(TAG, "========[LAN1]========load_appinfo_from_cache is not null.");
                                    // The cached AppInfo is mutated in place, then passed to
                                    // updateAppInfo. The comparison uses its old links because it
                                    // runs before the setters.
                                    isAppInfoChanged[0] = (!String.valueOf(appInfo_from_LAN_server.marketAppLink).equals(loaded_appinfo_from_cache.getMarketAppLink())
                                            || !String.valueOf(appInfo_from_LAN_server.marketBrowserLink).equals(loaded_appinfo_from_cache.getMarketBrowserLink()));

                                    Log.i(TAG, "========[LAN1]========isAppInfoChanged:" + String.valueOf(isAppInfoChanged[0]));

                                    loaded_appinfo_from_cache.setAppVersion(String.valueOf(appInfo_from_LAN_server.version));
                                    loaded_appinfo_from_cache.setMarketAppLink(String.valueOf(appInfo_from_LAN_server.marketAppLink));
                                    loaded_appinfo_from_cache.setMarketBrowserLink(String.valueOf(appInfo_from_LAN_server.marketBrowserLink));
                                    data = loginData.updateAppInfo(loaded_appinfo_from_cache);
                                }
                                return data;
                            }
                        });

                        if (appInfo_from_LAN_server.getExtras() != null) {
                            // Extras may override server addresses. parseServerAddressCache writes
                            // any difference into login data itself and returns whether one was
                            // found.
                            isServerAddressChanged = parseServerAddressCache(appInfo_from_LAN_server.getExtras());
                            Log.i(TAG, "=========[LAN2]=======isServerAddressChanged:" + isServerAddressChanged);

                            JSONObject subJson = new JSONObject();
                            Set<String> keySet = appInfo_from_LAN_server.getExtras().keySet();
                            for (Iterator<String> ite = keySet.iterator(); ite.hasNext(); ) {
                                String key = ite.next();
                                subJson.put(key, appInfo_from_LAN_server.getExtras().get(key));
                            }
                        }
                    } else {
                        if (unifiedData.appInfoError != null) {
                            Log.e(TAG, "notice callback. error(" + unifiedData.appInfoError.getType() + "):[" + unifiedData.appInfoError.getMessage() + "]" + unifiedData.appInfoError.getLocalizedMessage());
                        } else {
                            Log.e(TAG, "notice callback. unifiedData.appInfoError is null.");
                        }
                    }

                    // A partial failure leaves strUnifiedData empty. That replaces the
                    // notice-derived retStat with UNKNOWN's code and the payload with an empty
                    // object, so force-update or maintenance notices found above are not reported
                    // on this path.
                    if (TextUtils.isEmpty(strUnifiedData)) {
                        Log.e(TAG, "strUnifiedData is null.");

                        sUnifiedJson = new JSONObject();
                        retStat = LGCoreStatus.UNKNOWN.getCode();
                    } else {
                        sUnifiedJson = new JSONObject(strUnifiedData);
                    }

                    // Checked before retStat: a changed market link or server address is reported
                    // as STAT_REFRESH_APP_INFO even when notices or other parts failed, in which
                    // case sUnifiedJson is the empty object.
                    if (isAppInfoChanged[0] || isServerAddressChanged) {
                        Log.d(TAG, "Send restart msg!");

                        JSONObject errJson = null;
                        LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "refresh app info.");
                        try {
                            errJson = new JSONObject(gson.toJson(lgErrorResponse));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The error object carries LGCORE_ERROR_LAN with the refresh message. If
                        // building it fails, errJson stays null and the listener still gets the
                        // call.
                        lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_REFRESH_APP_INFO, lanCmd, errJson, sUnifiedJson);
                        return;
                    }

                    if (retStat == 0) {
                        Log.d(TAG, "check1. sUnifiedJson:" + sUnifiedJson);
                        Log.d(TAG, "check2. strUnfiedData:" + strUnifiedData);

                        // Success sends an empty error object and the full unified JSON as data.
                        lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_SUCCESS, lanCmd, new JSONObject(), sUnifiedJson);
                        return;
                    }

                    // Only an exact match counts here. Two force-update notices, or a force update
                    // plus a maintenance notice, give a sum that is not equal, and such sums go on
                    // to the maintenance comparison.
                    if (retStat == LGCoreStatus.STAT_FORCE_UPDATE.getCode()) {
                        // Cached app info in LanConfigure is cleared before the listener hears
                        // about a force update. The same happens for maintenance below.
                        resetAppInfo();

                        JSONObject errJson = null;
                        LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "force update");
                        try {
                            errJson = new JSONObject(gson.toJson(lgErrorResponse));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FORCE_UPDATE, lanCmd, errJson, sUnifiedJson);
                        return;
                    }

                    // A greater-or-equal test, so a single maintenance notice and any accumulated
                    // sum at or above the maintenance code end here. A retStat that matches none
                    // of these checks reaches the final log without a listener call.
                    if (retStat >= LGCoreStatus.STAT_MAINTENANCE.getCode()) {
                        resetAppInfo();

                        JSONObject errJson = null;
                        LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "maintenance");
                        try {
                            errJson = new JSONObject(gson.toJson(lgErrorResponse));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_MAINTENANCE, lanCmd, errJson, sUnifiedJson);
                        return;
                    }

                    // Reached when a part failed and no refresh was needed. Each failing part's
                    // type and message are collected into a data object sent in place of the
                    // unified JSON.
                    if (retStat == LGCoreStatus.UNKNOWN.getCode()) {
                        JSONObject errorDataJson = new JSONObject();
                        LGCoreStatus retCoreStatus  = LGCoreStatus.STAT_FAILURE;

                        // A failed notification part upgrades the status from STAT_FAILURE to
                        // STAT_UNSUPPORTED_LAN_APP_ID; failures in the other parts keep
                        // STAT_FAILURE.
                        if (unifiedData.notificationError != null) {
                            Log.e(TAG, "unifiedData.notificationError:" + unifiedData.notificationError.toString());
                            errorDataJson.put(LANErrorType.errorType.getCode(), unifiedData.notificationError.getType());
                            errorDataJson.put(LANErrorType.errorMessage.getCode(), unifiedData.notificationError.getMessage());
                            retCoreStatus = LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID;
                        }

                        if (unifiedData.newCountError != null) {
                            Log.e(TAG, "showNotice callback. newCountError(" + unifiedData.newCountError.getType() + "):[" + unifiedData.newCountError.getMessage() + "]" + unifiedData.newCountError.getLocalizedMessage());
                            // All parts write the same two keys, so the last non-null error wins.
                            // With both notification and app-info errors, the data shows the
                            // app-info error while the status still says unsupported app id.
                            errorDataJson.put(LANErrorType.errorType.getCode(), unifiedData.newCountError.getType());
                            errorDataJson.put(LANErrorType.errorMessage.getCode(), unifiedData.newCountError.getMessage());
                        }

                        if (unifiedData.appInfoError != null) {
                            Log.e(TAG, "showNotice callback. appInfoError(" + unifiedData.appInfoError.getType() + "):[" + unifiedData.appInfoError.getMessage() + "]" + unifiedData.appInfoError.getLocalizedMessage());
                            errorDataJson.put(LANErrorType.errorType.getCode(), unifiedData.appInfoError.getType());
                            errorDataJson.put(LANErrorType.errorMessage.getCode(), unifiedData.appInfoError.getMessage());
                        }

                        JSONObject errJson = null;
                        LGErrorResponse lgErrorResponse;
                        // Only current connectivity decides between the generic LAN error code and
                        // the network error code; the error types themselves are not inspected
                        // here.
                        if (LGNetworkUtil.isNetworkConnected()) {
                            lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "lan received fail.");
                        } else {
                            lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR, "lan network error.");
                        }

                        try {
                            errJson = new JSONObject(gson.toJson(lgErrorResponse));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        lgLanListener.onResultFromLan(coreCmd, retCoreStatus, lanCmd, errJson, errorDataJson);
                        return;
                    }
                } else {
                    // The whole request failed. The data carries only the error's type and message
                    // under the LANErrorType keys, and the status is always STAT_FAILURE.
                    sUnifiedJson = new JSONObject();
                    sUnifiedJson.put(LANErrorType.errorType.getCode(), result.getError().getType());
                    sUnifiedJson.put(LANErrorType.errorMessage.getCode(), result.getError().getMessage());
                    Log.e(TAG, ">>>>result.getError:" + result.getError().toString());
                    Log.e(TAG, ">>>>result.getError(localizedMsg):" + result.getError().getLocalizedMessage());
                    Log.e(TAG, ">>>>result.getError(Msg):" + result.getError().getMessage());
                    Log.e(TAG, ">>>>result.getError(type):" + result.getError().getType());

                    JSONObject errJson = null;

                    LGErrorResponse lgErrorResponse;

                    // A network error is assumed when the error type's text equals NETWORK_ERROR
                    // in any letter case, or when the device reports no connection. For example, a
                    // timeout type while offline still yields the network error code.
                    if("NETWORK_ERROR".equalsIgnoreCase(result.getError().getType().toString()) || !LGNetworkUtil.isNetworkConnected()) {
                        Log.e(TAG, "network_error");
                        lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR, "lan network error.");
                    } else {
                        Log.e(TAG, "abnormal_error");
                        lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "lan received fail.");
                    }
                    try {
                        errJson = new JSONObject(gson.toJson(lgErrorResponse));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd, errJson, sUnifiedJson);
                }

                Log.d(TAG, "Notice Unified JSON:" + sUnifiedJson.toString());
            } catch (Exception e) {
                Log.e(TAG, "notice data toJson Fail", e);
                sUnifiedJson = new JSONObject();

                JSONObject errJson = null;
                LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "Internal error.");
                try {
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd, errJson, sUnifiedJson);
            }
        }
    };


    /**
     * Runs the same pipeline as noticeCallback with the same outcome order and payloads. In the
     * shown code, the main difference is that every notice counts toward retStat and isMaintenance
     * whatever its date; the rest differs only in log text. Keep both callbacks in step when
     * changing either.
     */
    private LineNoticeCallback<UnifiedNotices> showNoticeCallback = new LineNoticeCallback<UnifiedNotices>() {

        @Override
        public void onResult(boolean success, NoticeCallbackResult<UnifiedNotices> result) {
            Log.d(TAG, "showNoticeCallback success:" + success + ", coreCmd:" + coreCmd.getCode());
            int retStat = 0;
            String strUnifiedData = "";
            JSONObject sUnifiedJson;

            try {
                Log.i(TAG, "ShowNotice result:" + result.toString());

                if (result.isSuccess()) {
                    UnifiedNotices unifiedData = result.getData();

                    //Unified JSON
                    Log.d(TAG, "ShowNotice callback! [unifiedData]:" + unifiedData.toString());
                    if(unifiedData != null) {
                        Log.i(TAG, "unifiedData.notificationResult:" + unifiedData.notificationResult
                        + ", unifiedData.newCountResult:" + unifiedData.newCountResult
                        + ", unifiedData.appInfoResult:" + unifiedData.appInfoResult);
                        if(unifiedData.notificationResult) {
                            if(unifiedData.newCountResult && unifiedData.appInfoResult) {
                                strUnifiedData = gson.toJson(unifiedData);
                            } else {
                                Log.e(TAG,"unifiedData contains error");
                                Log.e(TAG,"unifiedData.appInfoError:" + unifiedData.appInfoError);
                                Log.e(TAG,"unifiedData.newCountError:" + unifiedData.newCountError);
                            }
                            Log.d(TAG, "[check]strUnfiedData:" + strUnifiedData);
                        } else {
                            Log.e(TAG,"unifiedData.notification contains error");
                            Log.e(TAG,"if newCountResult and appInfoResult are not null, we can not parse the unifiedData to JSONObject without any custom configuration.");

                            Log.e(TAG,"[check]unifiedData.notificationError:" + unifiedData.notificationError);
                            Log.e(TAG,"[check]unifiedData.appInfoError:" + unifiedData.appInfoError);
                            Log.e(TAG,"[check]unifiedData.newCountError:" + unifiedData.newCountError);
                        }
                    }
                    Log.d(TAG, "[check]strUnfiedData:" + strUnifiedData);

                    NotificationList noticeList = unifiedData.notifications;
                    if (unifiedData.notificationResult) {
                        List<NotificationData> notifications = noticeList.getNotifications();
                        // Without a date check here, an expired maintenance notice still sets
                        // isMaintenance and adds its code, so the same data can give a different
                        // status than in noticeCallback.
                        for (NotificationData each : notifications) {
                            if (String.valueOf(NotificationType.forceupdate).equals(String.valueOf(each.getType()))) {
                                retStat += LGCoreStatus.STAT_FORCE_UPDATE.getCode();
                            }
                            if (String.valueOf(NotificationType.maintenance).equals(String.valueOf(each.getType()))) {
                                retStat += LGCoreStatus.STAT_MAINTENANCE.getCode();
                                isMaintenance = true;
                            }
                        }
                    } else {
                        if (unifiedData.notificationError != null) {
                            Log.e(TAG, "showNotice callback. error(" + unifiedData.notificationError.getType() + "):[" + unifiedData.notificationError.getMessage() + "]" + unifiedData.notificationError.getLocalizedMessage());
                        } else {
                            Log.e(TAG, "showNotice callback. error(unifiedData.notificationError is null)");
                        }
                    }

                    BoardNewCount newCountData = unifiedData.newCount;
                    if (unifiedData.newCountResult) {
                        Log.d(TAG, "showNotice callback. newCount:" + newCountData.getNewCount());
                    } else {
                        if (unifiedData.newCountError != null) {
                            Log.e(TAG, "showNotice callback. error(" + unifiedData.newCountError.getType() + "):[" + unifiedData.newCountError.getMessage() + "]" + unifiedData.newCountError.getLocalizedMessage());
                        } else {
                            Log.e(TAG, "showNotice callback. error(unifiedData.newCountError is null)");
                        }
                    }

                    // Same single-element capture as in noticeCallback, filled by the
                    // withLoginData function below.
                    final Boolean[] isAppInfoChanged = {false};
                    boolean isServerAddressChanged = false;
                    if (unifiedData.appInfoResult) {
                        final AppInfoData appInfo_from_LAN_server = unifiedData.appInfo;

                        // Overwrites the cached app version and both market links with the
                        // server's values and records whether a link differed.
                        LGCore.withLoginData(new Function<LGLoginData, LGLoginData>() {
                            @Nullable
                            @Override
                            public LGLoginData apply(@Nullable LGLoginData loginData) {
                                LGLoginData data;
                                AppInfo loaded_appinfo_from_cache = loginData.appInfo();

                                Log.i(TAG, "========[LAN0]========load_appinfo_from_cache:" + loaded_appinfo_from_cache);

                                if (loaded_appinfo_from_cache == null) {    //Cached AppInfo does not exist.
                                    Log.i(TAG, "========[LAN0]========load_appinfo_from_cache is null. Creates new appInfo.");
                                    AppInfo appInfoTmp = new AppInfo();
                                    appInfoTmp.setAppVersion(LGResourceUtil.getAppVersion());
                                    isAppInfoChanged[0] = (!String.valueOf(appInfo_from_LAN_server.marketAppLink).equals(appInfoTmp.getMarketAppLink())
                                            || !String.valueOf(appInfo_from_LAN_server.marketBrowserLink).equals(appInfoTmp.getMarketBrowserLink()));

                                    Log.i(TAG, "========[LAN0]========isAppInfoChanged:" + String.valueOf(isAppInfoChanged[0]));

                                    appInfoTmp.setAppVersion(String.valueOf(appInfo_from_LAN_server.version));
                                    appInfoTmp.setMarketAppLink(String.valueOf(appInfo_from_LAN_server.marketAppLink));
                                    appInfoTmp.setMarketBrowserLink(String.valueOf(appInfo_from_LAN_server.marketBrowserLink));

                                    data = loginData.updateAppInfo(appInfoTmp);
                                } else {
                                    Log.i(TAG, "========[LAN1]========load_appinfo_from_cache is not null.");
                                    isAppInfoChanged[0] = (!String.valueOf(appInfo_from_LAN_server.marketAppLink).equals(loaded_appinfo_from_cache.getMarketAppLink())
                                            || !String.valueOf(appInfo_from_LAN_server.marketBrowserLink).equals(loaded_appinfo_from_cache.getMarketBrowserLink()));

                                    Log.i(TAG, "========[LAN1]========isAppInfoChanged:" + String.valueOf(isAppInfoChanged[0]));

                                    loaded_appinfo_from_cache.setAppVersion(String.valueOf(appInfo_from_LAN_server.version));
                                    loaded_appinfo_from_cache.setMarketAppLink(String.valueOf(appInfo_from_LAN_server.marketAppLink));
                                    loaded_appinfo_from_cache.setMarketBrowserLink(String.valueOf(appInfo_from_LAN_server.marketBrowserLink));

                                    data = loginData.updateAppInfo(loaded_appinfo_from_cache);
                                }
                                return data;
                            }
                        });

                        if (appInfo_from_LAN_server.getExtras() != null) {
                            // A changed server address found in extras is written into login data
                            // by parseServerAddressCache and forces the refresh outcome below.
                            isServerAddressChanged = parseServerAddressCache(appInfo_from_LAN_server.getExtras());
                            Log.i(TAG, "=========[LAN2]=======isServerAddressChanged:" + isServerAddressChanged);

                            JSONObject subJson = new JSONObject();
                            Set<String> keySet = appInfo_from_LAN_server.getExtras().keySet();
                            for (Iterator<String> ite = keySet.iterator(); ite.hasNext(); ) {
                                String key = ite.next();
                                subJson.put(key, appInfo_from_LAN_server.getExtras().get(key));
                            }
                        }
                    } else {
                        if (unifiedData.appInfoError != null) {
                            Log.e(TAG, "showNotice callback. error(" + unifiedData.appInfoError.getType() + "):[" + unifiedData.appInfoError.getMessage() + "]" + unifiedData.appInfoError.getLocalizedMessage());
                        } else {
                            Log.e(TAG, "showNotice callback. error(unifiedData.appInfoError is null)");
                        }
                    }

                    // Any failed part empties the payload and sets retStat to UNKNOWN's code,
                    // which hides notice-derived force-update or maintenance status.
                    if (TextUtils.isEmpty(strUnifiedData)) {
                        Log.e(TAG, "strUnifiedData is null.");

                        sUnifiedJson = new JSONObject();
                        retStat = LGCoreStatus.UNKNOWN.getCode();
                    } else {
                        sUnifiedJson = new JSONObject(strUnifiedData);
                    }

                    // Refresh takes priority over every other outcome, including the unknown
                    // failure below.
                    if (isAppInfoChanged[0] || isServerAddressChanged) {
                        Log.d(TAG, "Send restart msg!");

                        JSONObject errJson = null;
                        LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "refresh app info.");
                        try {
                            errJson = new JSONObject(gson.toJson(lgErrorResponse));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_REFRESH_APP_INFO, lanCmd, errJson, sUnifiedJson);
                        return;
                    }

                    if (retStat == 0) {
                        Log.d(TAG, "check1. sUnifiedJson:" + sUnifiedJson);
                        Log.d(TAG, "check2. strUnfiedData:" + strUnifiedData);

                        lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_SUCCESS, lanCmd, new JSONObject(), sUnifiedJson);
                        return;
                    }

                    // Exact match only; a sum of several codes falls through to the maintenance
                    // comparison.
                    if (retStat == LGCoreStatus.STAT_FORCE_UPDATE.getCode()) {
                        resetAppInfo();

                        JSONObject errJson = null;
                        LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "force update");
                        try {
                            errJson = new JSONObject(gson.toJson(lgErrorResponse));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FORCE_UPDATE, lanCmd, errJson, sUnifiedJson);
                        return;
                    }

                    // The greater-or-equal test also takes sums of several codes that reach the
                    // maintenance code.
                    if (retStat >= LGCoreStatus.STAT_MAINTENANCE.getCode()) {
                        resetAppInfo();

                        JSONObject errJson = null;
                        LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "maintenance");
                        try {
                            errJson = new JSONObject(gson.toJson(lgErrorResponse));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_MAINTENANCE, lanCmd, errJson, sUnifiedJson);
                        return;
                    }

                    if (retStat == LGCoreStatus.UNKNOWN.getCode()) {
                        JSONObject errorDataJson = new JSONObject();
                        LGCoreStatus retCoreStatus  = LGCoreStatus.STAT_FAILURE;

                        // Only a notification failure changes the status to
                        // STAT_UNSUPPORTED_LAN_APP_ID; the key/value pair is overwritten by any
                        // later error.
                        if (unifiedData.notificationError != null) {
                            Log.e(TAG, "unifiedData.notificationError:" + unifiedData.notificationError.toString());
                            errorDataJson.put(LANErrorType.errorType.getCode(), unifiedData.notificationError.getType());
                            errorDataJson.put(LANErrorType.errorMessage.getCode(), unifiedData.notificationError.getMessage());

                            retCoreStatus = LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID;
                        }

                        if (unifiedData.newCountError != null) {
                            Log.e(TAG, "showNotice callback. newCountError(" + unifiedData.newCountError.getType() + "):[" + unifiedData.newCountError.getMessage() + "]" + unifiedData.newCountError.getLocalizedMessage());
                            errorDataJson.put(LANErrorType.errorType.getCode(), unifiedData.newCountError.getType());
                            errorDataJson.put(LANErrorType.errorMessage.getCode(), unifiedData.newCountError.getMessage());
                        }

                        if (unifiedData.appInfoError != null) {
                            Log.e(TAG, "showNotice callback. appInfoError(" + unifiedData.appInfoError.getType() + "):[" + unifiedData.appInfoError.getMessage() + "]" + unifiedData.appInfoError.getLocalizedMessage());
                            errorDataJson.put(LANErrorType.errorType.getCode(), unifiedData.appInfoError.getType());
                            errorDataJson.put(LANErrorType.errorMessage.getCode(), unifiedData.appInfoError.getMessage());
                        }

                        JSONObject errJson = null;
                        LGErrorResponse lgErrorResponse;
                        // Decided by connectivity alone, as in noticeCallback.
                        if (LGNetworkUtil.isNetworkConnected()) {
                            lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "lan received fail.");
                        } else {
                            lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR, "lan network error.");
                        }

                        try {
                            errJson = new JSONObject(gson.toJson(lgErrorResponse));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        lgLanListener.onResultFromLan(coreCmd, retCoreStatus, lanCmd, errJson, errorDataJson); //Send error
                        return;
                    }
                } else {
                    sUnifiedJson = new JSONObject();
                    sUnifiedJson.put(LANErrorType.errorType.getCode(), result.getError().getType());
                    sUnifiedJson.put(LANErrorType.errorMessage.getCode(), result.getError().getMessage());
                    Log.e(TAG, ">>>>result.getError:" + result.getError().toString());
                    Log.e(TAG, ">>>>result.getError(localizedMsg):" + result.getError().getLocalizedMessage());
                    Log.e(TAG, ">>>>result.getError(Msg):" + result.getError().getMessage());
                    Log.e(TAG, ">>>>result.getError(type):" + result.getError().getType());

                    JSONObject errJson = null;
                    LGErrorResponse lgErrorResponse;

                    // The error type text or missing connectivity selects the network error code;
                    // otherwise the generic LAN code is used.
                    if("NETWORK_ERROR".equalsIgnoreCase(result.getError().getType().toString()) || !LGNetworkUtil.isNetworkConnected()) {
                        Log.e(TAG, "network_error");
                        lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR, "lan network error.");
                    } else {
                        Log.e(TAG, "abnormal_error");
                        lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "lan received fail.");
                    }
                    try {
                        errJson = new JSONObject(gson.toJson(lgErrorResponse));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd, errJson, sUnifiedJson);
                }

                Log.d(TAG, "ShowNotice Unified JSON:" + sUnifiedJson.toString());
            } catch (Exception e) {
                Log.e(TAG, "ShowNotice data toJson Fail", e);
                sUnifiedJson = new JSONObject();

                JSONObject errJson = null;
                LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "Internal error.");
                try {
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd, errJson, sUnifiedJson);
            }
        }
    };

    /**
     * On success, the count goes under the LANNoticeFieldNames.newCount key. On failure, the
     * error's type and message go into the data. The error code is LGCORE_ERROR_LAN either way,
     * whatever the network state.
     */
    private LineNoticeCallback<BoardNewCount> boardNewCountCallback = new LineNoticeCallback<BoardNewCount>() {

        @Override
        public void onResult(boolean success, NoticeCallbackResult<BoardNewCount> result) {
            if (success) {
                BoardNewCount newCountData = result.getData();

                try {
                    JSONObject sBoardNewCountJson = new JSONObject();
                    // String.valueOf makes the count a JSON string, so a count of 3 arrives as "3"
                    // and a listener must parse it.
                    sBoardNewCountJson.put(LANNoticeFieldNames.newCount.getCode(), String.valueOf(newCountData.getNewCount()));
                    lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_SUCCESS, LGLanCommand.LGGetBoardNewArticleCount, new JSONObject(), sBoardNewCountJson);
                } catch (Exception e) {
                    Log.e(TAG, "board newcount get fail", e);
                    JSONObject errJson = null;
                    LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "Internal error.");
                    try {
                        errJson = new JSONObject(gson.toJson(lgErrorResponse));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_FAILURE, LGLanCommand.LGGetBoardNewArticleCount, errJson, new JSONObject());
                }
            } else {
                NoticeException error = result.getError();
                try {
                    JSONObject sBoardNewCountJson = new JSONObject();
                    // String.valueOf keeps both keys present: a null type or message becomes the
                    // text "null" instead of a missing value.
                    sBoardNewCountJson.put(LANErrorType.errorType.getCode(), String.valueOf(error.getType()));
                    sBoardNewCountJson.put(LANErrorType.errorMessage.getCode(), String.valueOf(error.getMessage()));

                    JSONObject errJson = null;
                    LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "lan received fail.");
                    try {
                        errJson = new JSONObject(gson.toJson(lgErrorResponse));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_FAILURE, LGLanCommand.LGGetBoardNewArticleCount, errJson, sBoardNewCountJson);
                } catch (Exception e) {
                    Log.e(TAG, "board newcount get fail (error message created)", e);

                    JSONObject errJson = null;
                    LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "Internal error.");
                    try {
                        errJson = new JSONObject(gson.toJson(lgErrorResponse));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_FAILURE, LGLanCommand.LGGetBoardNewArticleCount, errJson, new JSONObject());
                }
            }
        }
    };

    /**
     * Builds one object holding the list's next sequence, its count and a document array. Each
     * document carries id, revision, registered and updated times, new badge, title and body under
     * LANBoardFieldNames keys.
     */
    private LineNoticeCallback<DocumentList> boardListCallback = new LineNoticeCallback<DocumentList>() {

        @Override
        public void onResult(boolean success, NoticeCallbackResult<DocumentList> result) {
            // Created outside the try so the catch can still send whatever fields were filled in
            // before the failure.
            JSONObject sBoardDataJson = new JSONObject();
            try {
                if (success) {
                    DocumentList documentList = result.getData();

                    long nextSeq = documentList.getNextSeq();
                    int count = documentList.getCount();
                    List<DocumentContent> documents = documentList.getDocuments();

                    // The next sequence is stored under the key from LANBoardFieldNames.newCount,
                    // not under a key of its own.
                    sBoardDataJson.put(LANBoardFieldNames.newCount.getCode(), nextSeq);
                    sBoardDataJson.put(LANBoardFieldNames.count.getCode(), count);

                    JSONArray sBoardDataArray = new JSONArray();
                    // Documents keep the order of getDocuments; an empty list yields an empty
                    // array rather than a missing key.
                    for (DocumentContent each : documents) {
                        JSONObject sNoticeData = new JSONObject();
                        sNoticeData.put(LANBoardFieldNames.id.getCode(), each.getId());
                        sNoticeData.put(LANBoardFieldNames.revision.getCode(), each.getRevision());
                        sNoticeData.put(LANBoardFieldNames.registered.getCode(), each.getRegistered());
                        sNoticeData.put(LANBoardFieldNames.updated.getCode(), each.getUpdated());
                        sNoticeData.put(LANBoardFieldNames.newBadge.getCode(), each.isNewBadge());
                        sNoticeData.put(LANBoardFieldNames.title.getCode(), each.getTitle());
                        sNoticeData.put(LANBoardFieldNames.body.getCode(), each.getBody());

                        sBoardDataArray.put(sNoticeData);
                    }
                    sBoardDataJson.put(LANBoardFieldNames.document.getCode(), sBoardDataArray);
                    lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_SUCCESS, LGLanCommand.LGGetBoardList, new JSONObject(), sBoardDataJson);
                } else {
                    // The error's type and message go into the same object that would have held
                    // the list, and it is sent as the failure data.
                    sBoardDataJson.put(LANErrorType.errorType.getCode(), result.getError().getType());
                    sBoardDataJson.put(LANErrorType.errorMessage.getCode(), result.getError().getMessage());

                    JSONObject errJson = null;
                    LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "lan received fail.");
                    try {
                        errJson = new JSONObject(gson.toJson(lgErrorResponse));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_FAILURE, LGLanCommand.LGGetBoardList, errJson, sBoardDataJson);
                }
                Log.d(TAG, "boardData:" + sBoardDataJson.toString());
            } catch (Exception e) {
                Log.e(TAG, "board data get fail (error message created)", e);

                JSONObject errJson = null;
                LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "Internal error.");
                try {
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // The catch also covers a failure thrown after the listener was already called,
                // such as from the log line.
                lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_FAILURE, LGLanCommand.LGGetBoardList, errJson, sBoardDataJson);
            }
        }
    };

    /**
     * Uses literal keys (id, revision, registered, updated, newBadge, title, body) rather than the
     * LANBoardFieldNames codes used by boardListCallback. On failure it uses literal type and
     * message keys rather than LANErrorType codes.
     */
    private LineNoticeCallback<DocumentContent> boardContentCallback = new LineNoticeCallback<DocumentContent>() {

        @Override
        public void onResult(boolean success, NoticeCallbackResult<DocumentContent> result) {
            // Shared by the success and failure paths, so a failure after some puts sends a partly
            // filled object.
            JSONObject sBoardContentJson = new JSONObject();
            if (success) {
                DocumentContent content = result.getData();

                try {
                    sBoardContentJson.put("id", content.getId());
                    sBoardContentJson.put("revision", content.getRevision());
                    sBoardContentJson.put("registered", content.getRegistered());
                    sBoardContentJson.put("updated", content.getUpdated());
                    sBoardContentJson.put("newBadge", content.isNewBadge());
                    sBoardContentJson.put("title", content.getTitle());
                    sBoardContentJson.put("body", content.getBody());
                    lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_SUCCESS, LGLanCommand.LGGetBoardContent, new JSONObject(), sBoardContentJson);
                } catch (Exception e) {
                    Log.e(TAG, "boardContentCallback", e);

                    JSONObject errJson = null;
                    LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "Internal error.");
                    try {
                        errJson = new JSONObject(gson.toJson(lgErrorResponse));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_FAILURE, LGLanCommand.LGGetBoardContent, errJson, sBoardContentJson);
                }
            } else {
                NoticeException error = result.getError();
                try {
                    sBoardContentJson.put("type", error.getType());
                    sBoardContentJson.put("message", error.getMessage());

                    JSONObject errJson = null;
                    LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "lan received fail.");
                    try {
                        errJson = new JSONObject(gson.toJson(lgErrorResponse));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_FAILURE, LGLanCommand.LGGetBoardContent, errJson, sBoardContentJson);
                } catch (Exception e) {
                    Log.e(TAG, "boardContentCallback", e);

                    JSONObject errJson = null;
                    LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "Internal error.");
                    try {
                        errJson = new JSONObject(gson.toJson(lgErrorResponse));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_FAILURE, LGLanCommand.LGGetBoardContent, errJson, sBoardContentJson);
                }
            }
        }
    };

    /**
     * Flattens an app-info result into string fields and saves the server's version and links into
     * login data. It reports refresh when a link or server address changed, and success otherwise.
     */
    private LineNoticeCallback<AppInfoData> appInfoDataCallback = new LineNoticeCallback<AppInfoData>() {

        @Override
        public void onResult(boolean success, NoticeCallbackResult<AppInfoData> result) {
            JSONObject sAppInfoJson = new JSONObject();
            if (success) {
                AppInfoData appInfo = result.getData();
                Log.d(TAG, "appInfoDataCallback.");

                String strAppInfoData = gson.toJson(appInfo);
                Log.d(TAG, "strAppInfoData:" + strAppInfoData);

                try {
                    boolean isAppInfoChanged = false;

                    //Flattening
                    sAppInfoJson.put(LANNoticeFieldNames.version.getCode(), String.valueOf(appInfo.version));
                    // Every flattened field except marketShortUrl passes through String.valueOf,
                    // so a null becomes the text "null".
                    sAppInfoJson.put(LANNoticeFieldNames.versionCode.getCode(), String.valueOf(appInfo.versionCode));
                    sAppInfoJson.put(LANNoticeFieldNames.marketAppLink.getCode(), String.valueOf(appInfo.marketAppLink));
                    sAppInfoJson.put(LANNoticeFieldNames.marketBrowserLink.getCode(), String.valueOf(appInfo.marketBrowserLink));
                    // Put without conversion. With org.json, putting a null value removes the key,
                    // so a missing short URL leaves no such key.
                    sAppInfoJson.put(LANNoticeFieldNames.marketShortUrl.getCode(), appInfo.marketShortUrl);


                    // Read-modify-write through loadLoginData and saveLoginData rather than
                    // withLoginData. Without cached AppInfo (a first run), a fresh one is compared
                    // and filled, as at login.
                    LGLoginData loginData = LGCore.loadLoginData();

                    // Unlike the notice callbacks, this loads and saves login data directly. An
                    // empty cache is replaced by a new AppInfo, whose links then serve as the
                    // comparison base.
                    AppInfo appInfoForCache = loginData.appInfo();
                    if (appInfoForCache == null) {
                        appInfoForCache = new AppInfo();
                    }

                    // A change in either market link marks the app info as changed; a version
                    // change alone does not trigger a refresh.
                    if (!String.valueOf(appInfo.marketAppLink).equals(appInfoForCache.getMarketAppLink())
                            || !String.valueOf(appInfo.marketBrowserLink).equals(appInfoForCache.getMarketBrowserLink())) {
                        isAppInfoChanged = true;
                    }

                    appInfoForCache.setAppVersion(String.valueOf(appInfo.version));
                    appInfoForCache.setMarketAppLink(String.valueOf(appInfo.marketAppLink));
                    appInfoForCache.setMarketBrowserLink(String.valueOf(appInfo.marketBrowserLink));

                    // The updated AppInfo is saved before the server-address check, so the new
                    // links persist even if a later step throws.
                    LGLoginData logindata_with_appinfo = loginData.updateAppInfo(appInfoForCache);
                    LGCore.saveLoginData(logindata_with_appinfo);

                    boolean isServerAddressChanged = false;
                    if (appInfo.getExtras() != null) {
                        // Any address change is already written into login data when this returns
                        // true.
                        isServerAddressChanged = parseServerAddressCache(appInfo.getExtras());

                        JSONObject subJson = new JSONObject();
                        Set<String> keySet = appInfo.getExtras().keySet();
                        for (Iterator<String> ite = keySet.iterator(); ite.hasNext(); ) {
                            String key = ite.next();
                            subJson.put(key, appInfo.getExtras().get(key));
                        }
                        // Extras are stored as a JSON string, not a nested object, so listeners
                        // must parse the value again.
                        sAppInfoJson.put("extras", subJson.toString());
                    }

                    // A refresh status is sent with the flattened app info as data, so the
                    // listener gets the new values along with the request to refresh.
                    if (isAppInfoChanged || isServerAddressChanged) {
                        Log.d(TAG, "Send restart msg!");

                        JSONObject errJson = null;
                        LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "refresh app info.");
                        try {
                            errJson = new JSONObject(gson.toJson(lgErrorResponse));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_REFRESH_APP_INFO, lanCmd, errJson, sAppInfoJson);
                    } else {
                        lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_SUCCESS, lanCmd, new JSONObject(), sAppInfoJson);
                    }
                } catch (Exception e) {
                    // A failure after saveLoginData still reports STAT_FAILURE even though login
                    // data was already updated.
                    Log.e(TAG, "appinfo get fail", e);

                    JSONObject errJson = null;
                    LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "Internal error.");
                    try {
                        errJson = new JSONObject(gson.toJson(lgErrorResponse));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd, errJson, sAppInfoJson);
                }
            } else {
                NoticeException error = result.getError();
                try {
                    // String.valueOf keeps both keys present when the error type or message is
                    // null.
                    sAppInfoJson.put(LANErrorType.errorType.getCode(), String.valueOf(error.getType()));
                    sAppInfoJson.put(LANErrorType.errorMessage.getCode(), String.valueOf(error.getMessage()));
                    Log.e(TAG, "appinfo get fail. sAppInfoJson:" + sAppInfoJson.toString());

                    JSONObject errJson = null;
                    LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "lan received fail.");
                    try {
                        errJson = new JSONObject(gson.toJson(lgErrorResponse));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd, errJson, sAppInfoJson);
                } catch (Exception e) {
                    Log.e(TAG, "appinfo get fail (error message created)", e);

                    JSONObject errJson = null;
                    LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "Internal error.");
                    try {
                        errJson = new JSONObject(gson.toJson(lgErrorResponse));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE, lanCmd, errJson, sAppInfoJson);
                }
            }
        }
    };

    /**
     * Connects LineNotice UI events to the listener. Only the finish and move-to-back events reach
     * it; the banner and app-link events are only logged.
     */
    private AbstractLineNoticeListener abstractLineNoticeListener = new AbstractLineNoticeListener() {

        @Override
        public void onShowBanner(NotificationData notification) {
            Log.i(TAG, "[onShowBanner] :" + notification);
            Log.i(TAG, "[onShowBanner] end");
        }

        @Override
        public void onReceiveAppLink(String linkInfo) {
            Log.i(TAG, "[onReceiveAppLink] :" + linkInfo);
            Log.i(TAG, "[onReceiveAppLink] end");
        }

        // Chooses the report from coreCmd. CMD_LAN always gets one call. Login, lead line login,
        // billing and internal check get one only for the option notice commands with a
        // white-listed maintenance user. Any other coreCmd gets no call.
        @Override
        public void onFinishShowNotifications() {
            Log.i(TAG, "[onFinishShowNotifications] coreCmd:" + String.valueOf(coreCmd)
                    + ", lanCmd:" + String.valueOf(lanCmd)
                    + ", isMaintenance:" + isMaintenance);


            if (coreCmd == LGCoreCommand.CMD_LAN) {
                // The && stops at a false isMaintenance, so LanConfigure.isWhiteListUser is only
                // asked when a maintenance notice was seen.
                if(isMaintenance == true && isWhiteListUser() == true) {
                    Log.i(TAG, "[onFinishShowNotifications] LGCoreCommand.CMD_LAN >>>> only for maintenance");

                    JSONObject errJson = null;
                    LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN_WHITELIST, "lan white list.");
                    try {
                        errJson = new JSONObject(gson.toJson(lgErrorResponse));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_WHITE_LIST_USER, lanCmd, errJson, new JSONObject());
                } else {
                    // Without maintenance plus white list, CMD_LAN gets
                    // STAT_FINISH_SHOW_NOTIFICATIONS with empty error and data objects.
                    lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FINISH_SHOW_NOTIFICATIONS, lanCmd, new JSONObject(), new JSONObject());
                }
            } else if (coreCmd == LGCoreCommand.CMD_LOGIN || coreCmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN || coreCmd == LGCoreCommand.CMD_BILLING || coreCmd == LGCoreCommand.CMD_INTERNAL_CHECK) {
                // The plain LGShowNotice and LGGetNotice commands are excluded, so those requests
                // under a login or billing command get no finish report at all.
                if((lanCmd == LGLanCommand.LGShowNoticeWithOption || lanCmd == LGLanCommand.LGGetNoticeWithOption)) {
                    if(isMaintenance == true && isWhiteListUser() == true) {
                        Log.i(TAG, "[onFinishShowNotifications] coreCmd:(" + String.valueOf(coreCmd) + ")>>>> only for maintenance");

                        JSONObject errJson = null;
                        LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN_WHITELIST, "lan white list.");
                        try {
                            errJson = new JSONObject(gson.toJson(lgErrorResponse));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_WHITE_LIST_USER, lanCmd, errJson, new JSONObject());
                    } else {
                        // No listener call on this path; the finish is only logged.
                        Log.i(TAG, "[onFinishShowNotifications] finish!!! coreCmd:(" + String.valueOf(coreCmd) + ") isMaintenance:" + isMaintenance);
                    }
                }
            }
        }

        @Override
        public void onMoveTaskToBack() {
            Log.i(TAG, "[onMoveTaskToBack] coreCmd:" + String.valueOf(coreCmd)
                    + ", lanCmd:" + String.valueOf(lanCmd)
                    + ", isMaintenance:" + isMaintenance);
            lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_MOVE_TASK_TO_BACK, lanCmd, new JSONObject(), new JSONObject());
        }
    };

    /**
     * Must run before any request method. It replaces the default listener and creates a new
     * LanConfigure, so a second call drops the earlier LanConfigure and its registrations.
     */
    public void initialize(LGLanListener lgLanListener) {
        Log.d(TAG, "is called. lgLanListener:" + lgLanListener);
        this.lgLanListener = lgLanListener;
        // The context comes from LGResourceUtil at this moment, together with the four constructor
        // values.
        this.lanConfigure = new LanConfigure(LGResourceUtil.getContext(), appId, phase, logLevel, whitelist);
        // All six callbacks go to one call, so their order must match the parameter order of
        // setLineNoticeCallback.
        this.lanConfigure.setLineNoticeCallback(showNoticeCallback, noticeCallback, boardListCallback, boardContentCallback, boardNewCountCallback, appInfoDataCallback);
        this.lanConfigure.setNoticeListener(abstractLineNoticeListener);
    }

    /**
     * Records the command so the unified callback and the listener events report under it;
     * requestToServer is passed through unchanged to showLAN.
     */
    public void showNotice(final LGCoreCommand command, final boolean requestToServer) {
        isMaintenance = false;
        coreCmd = command;
        lanCmd = LGLanCommand.LGShowNotice;
        lanConfigure.showLAN(requestToServer);
    }

    /**
     * Expects a JSON request with an options string of type numbers. An empty string shows all
     * notices as LGShowNotice; otherwise each number becomes a NotificationType filter. For
     * example, "0,1" shows only force-update and maintenance notices.
     */
    public void showNoticeUseOption(final LGCoreCommand command, final String request, final boolean requestToServer) {
        Log.d(TAG, "showNoticeUseOption. command:" + command.getCode() + ", request:" + request + ", requestToServer:" + requestToServer);
        coreCmd = command;
        isMaintenance = false;

        try {
            JSONObject requestJson = new JSONObject(request);
            // getString throws when the key is missing or null, which sends the failure report
            // below instead of starting a request.
            String sOptions = requestJson.getString("options");

            if(TextUtils.isEmpty(sOptions)) {
                lanCmd = LGLanCommand.LGShowNotice;
                lanConfigure.showLAN(requestToServer);
            } else {
                NoticeOption option = new NoticeOption();
                // A comma at a position above 0 triggers a split. A string starting with a comma
                // takes the single path, and parseInt then throws. An entry with spaces, such as "
                // 1" from "0, 1", also throws.
                if(sOptions.indexOf(",") > 0) {
                    String[] optionArr = sOptions.split(",");
                    for(int s = 0; s < optionArr.length; s++) {
                        option.addShowingType(convertStringToNotificationType(optionArr[s]));
                    }
                } else {
                    option.addShowingType(convertStringToNotificationType(sOptions));
                }

                // lanCmd is set only once the option is built, so a failure leaves the previous
                // lanCmd in place while coreCmd has already changed.
                lanCmd = LGLanCommand.LGShowNoticeWithOption;
                lanConfigure.showLANUseOption(requestToServer, option);
            }
        } catch (Exception e) {
            JSONObject errJson = null;
            LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "Internal error.");
            try {
                errJson = new JSONObject(gson.toJson(lgErrorResponse));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // The failure report uses the command argument and a fixed LGShowNoticeWithOption
            // rather than the fields, with an empty data object.
            lgLanListener.onResultFromLan(command, LGCoreStatus.STAT_FAILURE, LGLanCommand.LGShowNoticeWithOption, errJson ,new JSONObject());
            Log.e(TAG, "showNoticeUseOption", e);
        }
        Log.d(TAG, "showNoticeUseOption - End");
    }

    /**
     * Maps 0 to 5 onto forceupdate, maintenance, update, system, page and banner, and any other
     * number to undefined. Text that is not an integer throws NumberFormatException, which the
     * callers catch.
     */
    private NotificationType convertStringToNotificationType(String aType) {
        NotificationType sType = NotificationType.undefined;

        switch(Integer.parseInt(aType)) {
            case 0:
                sType = NotificationType.forceupdate;
                break;
            case 1:
                sType = NotificationType.maintenance;
                break;
            case 2:
                sType = NotificationType.update;
                break;
            case 3:
                sType = NotificationType.system;
                break;
            case 4:
                sType = NotificationType.page;
                break;
            case 5:
                sType = NotificationType.banner;
                break;
            default:
                sType = NotificationType.undefined;
                break;
        }

        return sType;
    }

    /**
     * Same as showNotice but tagged LGGetNotice and started through getLAN.
     */
    public void getNotice(final LGCoreCommand command, final boolean requestToServer) {
        isMaintenance = false;

        coreCmd = command;
        lanCmd = LGLanCommand.LGGetNotice;
        lanConfigure.getLAN(requestToServer);
    }

    /**
     * Same parsing as showNoticeUseOption. An empty options string becomes a plain getLAN request;
     * otherwise, for example, "2" filters to update notices and tags the request
     * LGGetNoticeWithOption.
     */
    public void getNoticeUseOption(final LGCoreCommand command, final String request, final boolean requestToServer) {
        Log.d(TAG, "getNoticeUseOption. command:" + command.getCode() + ", request:" + request + ", requestToServer:" + requestToServer);
        coreCmd = command;
        isMaintenance = false;

        try {
            JSONObject requestJson = new JSONObject(request);
            String sOptions = requestJson.getString("options");

            if(TextUtils.isEmpty(sOptions)) {
                lanCmd = LGLanCommand.LGGetNotice;
                lanConfigure.getLAN(requestToServer);
            } else {
                NoticeOption option = new NoticeOption();
                // Leading-comma or space-padded entries fail in parseInt and end in the catch
                // below.
                if(sOptions.indexOf(",") > 0) {
                    String[] optionArr = sOptions.split(",");
                    for(int s = 0; s < optionArr.length; s++) {
                        option.addShowingType(convertStringToNotificationType(optionArr[s]));
                    }
                } else {
                    option.addShowingType(convertStringToNotificationType(sOptions));
                }

                lanCmd = LGLanCommand.LGGetNoticeWithOption;
                lanConfigure.getLANUseOption(requestToServer, option);
            }
        } catch (Exception e) {
            JSONObject errJson = null;
            LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "Internal error.");
            try {
                errJson = new JSONObject(gson.toJson(lgErrorResponse));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // Reported with the command argument and a fixed LGGetNoticeWithOption, independent of
            // the lanCmd field.
            lgLanListener.onResultFromLan(command, LGCoreStatus.STAT_FAILURE, LGLanCommand.LGGetNoticeWithOption, errJson ,new JSONObject());
            Log.e(TAG, "getNoticeUseOption", e);
        }
        Log.d(TAG, "getNoticeUseOption - end");
    }

    /**
     * Reports STAT_SUCCESS right after opening the board, so success means the board request was
     * issued, not that anything was shown.
     */
    public void showBoard(LGLanBoardModel request) {
        Log.d(TAG, "showBoard. request:" + request.toString());
        lanConfigure.showBoardLAN(request.category());

        lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_SUCCESS, LGLanCommand.LGShowBoard, new JSONObject(), new JSONObject());
        Log.d(TAG, "showBoard - End");
    }

    public void showBoardWithTermId(LGLanBoardModel request) {
        Log.d(TAG, "showBoardWithTermId. request:" + request.toString());
        // An empty or null title opens the board by category and term id alone; otherwise the
        // title is passed along.
        if(TextUtils.isEmpty(request.title())) {
            lanConfigure.showBoardLAN(request.category(), request.termId());
        } else {
            lanConfigure.showBoardLANWithTitle(request.category(), request.termId(), request.title());
        }
        lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_SUCCESS, LGLanCommand.LGShowBoardWithTermId, new JSONObject(), new JSONObject());
        Log.d(TAG, "showBoardWithTermId - End");
    }

    /**
     * Expects JSON with category and nextSeq; the result arrives later through boardListCallback.
     */
    public void getBoardList(String request) {
        Log.d(TAG, "getBoardList. request:" + request);

        try {
            JSONObject jsonObject = new JSONObject(request);
            // nextSeq is read with getString and parsed as a long, so "0" and a numeric 0 both
            // work, while non-numeric text fails into the catch.
            lanConfigure.getBoardList(jsonObject.getString("category"), Long.parseLong(jsonObject.getString("nextSeq")));
        } catch (Exception e) {
            JSONObject errJson = null;
            LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "Internal error.");
            try {
                errJson = new JSONObject(gson.toJson(lgErrorResponse));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_FAILURE, LGLanCommand.LGGetBoardList, errJson ,new JSONObject());
            Log.e(TAG, "getBoardList", e);
        }
        Log.d(TAG, "getBoardList - end");
    }

    /**
     * Expects JSON with category and documentId; the result arrives later through
     * boardContentCallback.
     */
    public void getBoardContent(String request) {
        Log.d(TAG, "getBoardContent. request:" + request);

        try {
            JSONObject jsonObject = new JSONObject(request);
            lanConfigure.getBoardContent(jsonObject.getString("category"), jsonObject.getString("documentId"));
        } catch (Exception e) {
            JSONObject errJson = null;
            LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "Internal error.");
            try {
                errJson = new JSONObject(gson.toJson(lgErrorResponse));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_FAILURE, LGLanCommand.LGGetBoardContent, errJson, new JSONObject());
            Log.e(TAG, "getBoardContent", e);
        }
        Log.d(TAG, "getBoardContent - end");
    }

    /**
     * Expects JSON with category; the result arrives later through boardNewCountCallback, and
     * parse failures are reported here right away.
     */
    public void getBoardNewArticleCount(String request) {
        Log.d(TAG, "getBoardContent. request:" + request);

        try {
            JSONObject jsonObject = new JSONObject(request);
            lanConfigure.getBoardNewArticleCount(jsonObject.getString("category"));
        } catch (Exception e) {
            JSONObject errJson = null;
            LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LAN, "Internal error.");
            try {
                errJson = new JSONObject(gson.toJson(lgErrorResponse));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_FAILURE, LGLanCommand.LGGetBoardNewArticleCount, errJson, new JSONObject());
            Log.e(TAG, "getBoardNewArticleCount", e);
        }
        Log.d(TAG, "getBoardNewArticleCount - end");
    }

    /**
     * The result arrives through appInfoDataCallback, which tags it with the coreCmd and lanCmd
     * left by the last notice request.
     */
    public void getAppInfoData() {
        Log.d(TAG, "is called.");
        lanConfigure.getAppInfo(String.valueOf(60L));
        Log.d(TAG, "is ended.");
    }

    /**
     * Reports success right after the delete call returns, with empty error and data objects.
     */
    public void deleteLANInfo() {
        Log.d(TAG, "is called.");
        lanConfigure.deleteLANInfo();
        lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN, LGCoreStatus.STAT_SUCCESS, LGLanCommand.LGDeleteLANInfo, new JSONObject(), new JSONObject());
        Log.d(TAG, "is ended.");
    }

    /**
     * Deletes the same stored LAN info as deleteLANInfo but makes no listener call.
     */
    public void deleteLANInfoForNotResponseService() {
        Log.d(TAG, "is called.");
        lanConfigure.deleteLANInfo();
        Log.d(TAG, "is called.");
    }

    /**
     * An empty or null id is ignored, leaving any id set earlier in place.
     */
    public void setLanUserID(String mid) {
        Log.d(TAG, "is called. mid:" + mid);
        if(TextUtils.isEmpty(mid)) {
            Log.d(TAG, "skip setting userId.");
            return;
        }
        lanConfigure.setLanUserId(mid);

        Log.d(TAG, "is ended.");
    }

    public void setNoticeStartup() {
        Log.d(TAG, "is called.");
        lanConfigure.setStartup(true);
        Log.d(TAG, "is ended.");
    }

    /**
     * An empty or null code falls back to LGCoreConstants.defaultLanguageCode rather than clearing
     * the language.
     */
    public void setLANLanguageCode(String languageCode) {
        Log.d(TAG, "is called. languageCode:" + languageCode);
        if(TextUtils.isEmpty(languageCode)) {
            Log.d(TAG, "use default languageCode:" + LGCoreConstants.defaultLanguageCode);
            lanConfigure.setLANLangaugeCode(LGCoreConstants.defaultLanguageCode);
            return;
        }
        lanConfigure.setLANLangaugeCode(languageCode);
        Log.d(TAG, "is ended.");
    }

    /**
     * Sends a read confirmation for one notice id. Any exception, such as one from the request
     * model's getters, is only logged, and no listener call is made either way.
     */
    public void setNoticeReadConfirm(LGLanReadConfirmModel reqReadConfirm) {
        Log.d(TAG, "input request:" + reqReadConfirm.toString());

        try {
            Long readId = reqReadConfirm.id();
            // Type 0 is OK, 1 is LATER, 2 is DONT_SHOW_AGAIN, and any other number also becomes
            // OK.
            NotificationReadResult readResultType = convertToReadResult(reqReadConfirm.readConfirmType());
            lanConfigure.setNoticeReadConfirm(readId, readResultType);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "invalid input parameter.");
        }
    }

    private NotificationReadResult convertToReadResult(int readConfirmType) {
        switch (readConfirmType) {
            case 0:
                return NotificationReadResult.OK;
            case 1:
                return NotificationReadResult.LATER;
            case 2:
                return NotificationReadResult.DONT_SHOW_AGAIN;
            default:
                return NotificationReadResult.OK;
        }
    }

    /**
     * Called only on force-update and maintenance outcomes, just before the listener is told.
     */
    private void resetAppInfo() {
        Log.d(TAG, "is called.");
        lanConfigure.clearAppInfoData();
        Log.d(TAG, "is end.");
    }

    /**
     * Called only from onFinishShowNotifications, and only after a maintenance notice was seen.
     */
    private boolean isWhiteListUser() {
        Log.d(TAG, "is called.");
        boolean isWhiteListUser = lanConfigure.isWhiteListUser();
        Log.d(TAG, "is end. isWhiteListUser:" + isWhiteListUser);
        return isWhiteListUser;
    }

    /**
     * Returns the value stored under key in the LAN app info extras, or def when it is empty.
     */
    private String overwriteIfNotEmpty(Map<String, String> appInfoMap, String key, String def) {
        String val = appInfoMap.get(key);
        if(!TextUtils.isEmpty(val)) {
            Log.i(TAG, "======[" + key + "gameServerIP]======:" + val);
        } else {
            return def;
        }
        return val;
    }

    /**
     * Builds the address set this result implies, compares it with the stored one and writes it
     * into login data only when it differs. Returns whether it differed, and the caller then
     * reports STAT_REFRESH_APP_INFO.
     */
    private boolean parseServerAddressCache(Map<String, String> appInfoMap) {
        // Starts from the phase's default addresses, so a key absent from extras compares as the
        // default, not as the stored value.
        final ServerAddress serverAddress = new ServerAddress(phase);
        // Each non-empty extras value replaces its default. For example, extras holding only
        // gameServerIP leave every other address at its phase default.
        serverAddress.GAMESERVER_ADDRESS = overwriteIfNotEmpty(appInfoMap, "gameServerIP", serverAddress.GAMESERVER_ADDRESS);
        serverAddress.GUESTAUTHSERVER_ADDRESS = overwriteIfNotEmpty(appInfoMap, "guestAuthServerIP", serverAddress.GUESTAUTHSERVER_ADDRESS);
        serverAddress.BILLINGWSERVER_ADDRESS = overwriteIfNotEmpty(appInfoMap, "billingGWServerIP", serverAddress.BILLINGWSERVER_ADDRESS);
        serverAddress.SCCSERVER_ADDRESS = overwriteIfNotEmpty(appInfoMap, "sccServerIP", serverAddress.SCCSERVER_ADDRESS);
        serverAddress.LGPROXYSERVER_ADDRESS = overwriteIfNotEmpty(appInfoMap, "proxyServerIP", serverAddress.LGPROXYSERVER_ADDRESS);
        serverAddress.LGTermsUrl = overwriteIfNotEmpty(appInfoMap, "termsURL", serverAddress.LGTermsUrl);

        serverAddress.CDNSERVER_ADDRESS = overwriteIfNotEmpty(appInfoMap, "cdnServerIP", serverAddress.CDNSERVER_ADDRESS);
        serverAddress.HTTPS_SERVER_ADDRESS = overwriteIfNotEmpty(appInfoMap, "httpsServerIP", serverAddress.HTTPS_SERVER_ADDRESS);

        // A one-element array so the anonymous Function can hand the comparison result back; it is
        // read after withLoginData returns.
        final Boolean[] isSvrAddrChanged = {false};

        LGCore.withLoginData(new Function<LGLoginData, LGLoginData>() {
            @Nullable
            @Override
            public LGLoginData apply(@Nullable LGLoginData loginData) {
                Log.i(TAG, "======[serverAddress(LAN Updated)]====== : " + serverAddress.toString());
                Log.i(TAG, "======[loginData.serverAddress(Stored)]====== : " + loginData.serverAddress().toString());
                // Compared with ServerAddress.equals against the stored addresses; the logs just
                // above print both sides for diagnosis.
                isSvrAddrChanged[0] = !serverAddress.equals(loginData.serverAddress());
                Log.d(TAG, "isSvrAddrChanged : " + String.valueOf(isSvrAddrChanged[0]));
                // Login data is replaced only on a change; otherwise the same object is returned
                // unchanged.
                return isSvrAddrChanged[0] ? loginData.updateServerAddress(serverAddress) : loginData;
            }
        });

        return isSvrAddrChanged[0];
    }

}
