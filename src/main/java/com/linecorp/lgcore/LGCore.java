/*
 * Runs a game SDK's startup and services on Android behind one process-wide instance.
 * createInstance reads the configuration files, picks the phase, seeds the cached login data and
 * builds the helper modules, and getInstance returns that same object. Login and purchase requests
 * first run two background checks, a Litmus scan and a LAN notice lookup. The listeners below turn
 * their results into pause, resume, restart or exit callbacks on LGCoreListener, or let the login
 * or purchase go on. The pause and resume hooks and the isLanActivated, isBillingActivated,
 * isLoginActivated and isSccPaused flags decide when both checks run again after the app comes
 * back to the foreground, while the ranking, present, push, aggregate and channel calls load their
 * modules from the application and turn a missing module or an exception into an empty default.
 */
package com.linecorp.lgcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;

import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.cache.android.CacheHelper;
import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.reflect.TypeToken;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.lgapi.ext.CallByExternal;
import com.linecorp.lgcore.api.LGCoreAPI;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLanCommand;
import com.linecorp.lgcore.enums.LGLitmusStatus;
import com.linecorp.lgcore.enums.LGLoginType;
import com.linecorp.lgcore.enums.Status;
import com.linecorp.lgcore.ext.LGAuth;
import com.linecorp.lgcore.ext.LGPresent;
import com.linecorp.lgcore.ext.LGPush;
import com.linecorp.lgcore.ext.LGRanking;
import com.linecorp.lgcore.lan.LGLan;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.listener.LGLanListener;
import com.linecorp.lgcore.listener.LGLitmusListener;
import com.linecorp.lgcore.login.LGLogin;
import com.linecorp.lgcore.model.InternalAggregateRequestHelper;
import com.linecorp.lgcore.model.LGAcceptPresentModel;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGCoreInfoModel;
import com.linecorp.lgcore.model.LGErrorResponse;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGGetScoreModel;
import com.linecorp.lgcore.model.LGGetSortedScoreModel;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLanReadConfirmModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGNeloModel;
import com.linecorp.lgcore.model.LGPendingListModel;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.LGReservationClientModel;
import com.linecorp.lgcore.model.LGReservationServerModel;
import com.linecorp.lgcore.model.LGReserveReqModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGSendPresentModel;
import com.linecorp.lgcore.model.LGSetScoreModel;
import com.linecorp.lgcore.model.LGTxidModel;
import com.linecorp.lgcore.model.LGUserDefaultInfoModel;
import com.linecorp.lgcore.model.MergeData;
import com.linecorp.lgcore.util.LGCoreUtil;
import com.linecorp.lgcore.util.LGLocaleUtil;
import com.linecorp.lgcore.util.LGNetworkUtil;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import javax.annotation.Nullable;

import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;
import jp.naver.common.android.billing.BillingListener;
import jp.naver.common.android.billing.BillingResult;
import jp.naver.common.android.billing.BillingShopApiHandler;
import jp.naver.common.android.billing.PurchaseInfo;
import jp.naver.common.android.billing.ReservationResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LGCoreAPI; the methods marked CallByExternal are the calls the game makes. Several of
 * them only queue work on listeningExecutorService and return at once, and their results reach the
 * game later through lgCoreListener.
 */
public class LGCore implements LGCoreAPI{

    private static final String TAG = "LGCore";

    // Singleton start
    private static final Object sInstanceLock = new Object[0];

    /**
     * One Gson instance is shared by the static and instance code to turn error models, purchase
     * results, reservation models and present metadata into JSON text. Gson instances can be
     * shared across threads, so the background tasks here can use it without a lock.
     */
    private static final Gson gson = new Gson();

    /**
     * Assigned only at the end of createInstance and cleared by staticDispose. getInstance
     * therefore returns null before the first createInstance and after any dispose.
     */
    @Nullable
    private static LGCore sInstance = null;

    /**
     * Static so that the listeners and static helpers can read it. Each createInstance that builds
     * a new instance overwrites it, and getBillingReservationHttpReqParams derives the billing app
     * id from it.
     */
    @Nullable
    private static String sAppId;
    //Taken from LGConfig.properties when it matches the application's values, otherwise "REAL".
    @Nullable
    private static String sPhase;
    /**
     * Empty unless the precondition match in createInstance succeeds; it is passed unchanged to
     * LGLan.
     */
    @Nullable
    private static String sWhitelist;
    /**
     * createInstance sets this to NONE, or to log.level from a matching precondition file, before
     * it builds the instance that reports it through getLogLevel.
     */
    private static String sLoglevel = "HIGH";

    //this variable is used in listener
    private static LGLoginType mLGLoginType;

    /**
     * The wrapped listener from createInstance. Every callback to the game in this class goes
     * through it, on whichever thread delivered the Litmus, LAN or billing result.
     */
    private LGCoreListener lgCoreListener;

    //Life cycle engine
    private ListeningExecutorService listeningExecutorService;

    /**
     * Set by pause, on the UI thread, when the app left the foreground with no SDK flow active,
     * and by a LAN notice result of STAT_MOVE_TASK_TO_BACK. resume clears it and runs both checks
     * again with CMD_INTERNAL_CHECK.
     */
    private boolean isSccPaused = false;
    /**
     * True after showNotice, showBoard or showBoardWithTermId. While it is set, pause records no
     * scc pause, and resume clears it on the next return to the foreground.
     */
    private boolean isLanActivated = false;
    /**
     * Raised by preparePurchase and lowered by setBillingDone, which billingListener calls first
     * on every purchase result. While it is set, pause(…, true) records nothing.
     */
    private boolean isBillingActivated = false;
    /**
     * Raised by prepareLogin, prepareLeadLineLogin and the white-list branch of lgLanListener.
     * setLoginDone is the only place in this class that lowers it.
     */
    private boolean isLoginActivated = false;

    /**
     * Set only when a rooting result paused a non-login flow. The next CLEAR result for a
     * non-billing command clears it and sends onGameResume, so each such pause is resumed at most
     * once.
     */
    private boolean isPausedByLitmus = false;

    /**
     * When true, the next createInstance disposes the current instance and builds a new one
     * instead of returning it. setRestart sets it from initialize, the Litmus listener and the
     * login entry points, and createInstance clears it just before it constructs.
     */
    private static boolean isRestart = false;

    /**
     * lgLitmus is assigned even when its initialize fails. The modules below stay null unless
     * Litmus init and the precondition check both pass, which is why the login entry points test
     * them for null.
     */
    @Nullable
    private LGLitmus lgLitmus;
    @Nullable
    private LGLan lgLan;
    @Nullable
    private LGLogin lgLogin;
    @Nullable
    private LGSocialGraph lgSocialGraph;
    @Nullable
    private LGInAppBilling lgInAppBilling;

    /**
     * Replaced by each createInstance that builds an instance and disposed by staticDispose.
     * loadLoginData and saveLoginData dereference it, so they need a createInstance to have run
     * first.
     */
    @Nullable
    private static CacheHelper cacheHelper = null;
    /**
     * Guards the LoginInfo cache entry, so that loadLoginData, saveLoginData and withLoginData
     * never interleave. It is separate from sInstanceLock, so the background seeding task in
     * createInstance can take it while the creating thread holds the instance lock.
     */
    private static final Object loginDataLock = new Object();


    /**
     * Captures Map<String, String> through an anonymous TypeToken subclass. A plain class literal
     * would lose the type arguments that Gson needs in fromMaybeEmptyString to build a map of
     * strings.
     */
    private static final Type mapStringStringType = new TypeToken<Map<String, String>>() {}.getType();

    /**
     * Returns null until the first createInstance builds a helper.
     */
    public static CacheHelper getCacheHelper() { return cacheHelper; }

    /**
     * Builds the singleton or returns the existing one. The whole body runs under sInstanceLock,
     * so concurrent callers are serialized and later callers receive the first caller's instance
     * unless isRestart is set. The app id and config key decide the phase, and a timeout below
     * 10000 keeps the default.
     */
    public static final LGCore createInstance(final Context context,
                                              final String appId,
                                              final int connectionTimeout,
                                              final String configKey,
                                              final String gcmProjectNumber,
                                              LGCoreListener base_lgCoreListener) {

        LGEnsure.logParams(TAG, "createInstance", "context", context, "appId", appId,
            "connectionTimeout", connectionTimeout, "configKey", configKey,
            "gcmProjectNumber", gcmProjectNumber, "base_lgCoreListener", base_lgCoreListener);

        synchronized (sInstanceLock) {

            // The wrapper is made before the early return, but only a newly built instance keeps
            // it. On the second-call path the caller's listener is logged and then discarded.
            final LGCoreListener lgCoreListener = new WeaklyOrderedCoreListener(base_lgCoreListener);

            // Example: a second call with isRestart false returns the existing instance even when
            // appId, configKey or the listener differ from the first call.
            if (sInstance != null && !isRestart) {
                Log.d(TAG, "is called.[2nd] context:" + context + ", appId:" + appId +
                        ", listener:" + lgCoreListener);

                return sInstance;
            }

            // Restart path: disposing the old instance also clears sInstance and disposes the
            // shared cacheHelper before the new one is built below.
            if (sInstance != null) {
                Log.d(TAG, "is called. >>> isRestart:" + isRestart);
                sInstance.dispose();
            }

            Log.i(TAG, "Loads the precondition configuration file(LGConfig.properties).");
            // Holds values from LGConfig.properties, which are read below under the keys appId,
            // config.key, phase, whitelist and log.level.
            final Map<String, String> preConditionInfo = LGCoreUtil.getInstance()
                                                                   .loadPreCondition();

            Log.i(TAG, "Loads the asset file(LGCore.properties)" +
                    " that contained the basic information for the application.");
            LGCoreUtil.getInstance().loadProperties(context.getApplicationContext()
                                                                 .getAssets());

            sAppId = appId;
            LGCoreConstants.GCM_PROJECT_NUMBER = gcmProjectNumber;
            // Example: 15000 replaces LGCORE_CONNECTION_TIMEOUT, while 5000 leaves the existing
            // value. The value that results is the one LGLogin receives in initialize.
            if (connectionTimeout >= 10000) {
                LGCoreConstants.LGCORE_CONNECTION_TIMEOUT = connectionTimeout;
            } else {
                Log.d(TAG, "Use default connection timeout :" + LGCoreConstants.LGCORE_CONNECTION_TIMEOUT);
            }
            // Defaults used when the inputs don't match the precondition file: phase REAL, an
            // empty whitelist and log level NONE.
            sPhase = "REAL";
            sWhitelist = "";
            sLoglevel = "NONE";

            //Compare LGConfig value with application input values.
            String preConditionAppId = preConditionInfo.get("appId");
            String preConditionConfigKey = preConditionInfo.get("config.key");

            // All five conditions must hold: both precondition values are non-empty, the passed
            // appId equals the precondition appId and the appId property, and the passed configKey
            // equals config.key. Example: matching app ids with a different configKey keep REAL,
            // an empty whitelist and NONE.
            if (!TextUtils.isEmpty(preConditionAppId) &&
                    !TextUtils.isEmpty(preConditionConfigKey) &&
                    sAppId.equals(preConditionAppId) &&
                    LGCoreUtil.getInstance().getProperty("appId", "")
                            .equals(preConditionAppId) &&
                    configKey.equals(preConditionConfigKey)) {
                //The new phase
                sPhase = preConditionInfo.get("phase");
                //The new whitelist
                sWhitelist = preConditionInfo.get("whitelist");
                //The log level
                sLoglevel = preConditionInfo.get("log.level");
            }
            // Applied only after the match, so the level chosen here governs all later logging
            // under this tag.
            Log.setDebugLevel(TAG, sLoglevel);

            Log.d(TAG,
                    "is called.[1st] context:" + context + ", appId:" + appId +
                            ", connectionTimeout:" + connectionTimeout + ", listener:" +
                            lgCoreListener);

            Log.d(TAG, "Set the target application's Context information.");
            // Runs before LGResourceUtil.getApplication() is first used, just below.
            LGResourceUtil.initialize(context);

            // The cache hit time comes from the cache.hit.time property, default 1000, parsed with
            // Long.parseLong. A non-numeric value throws NumberFormatException out of
            // createInstance before any instance exists.
            Log.d(TAG, "Creates SDKCaller with the phase.");
            //Added for caching
            cacheHelper = new CacheHelper(
                LGResourceUtil.getApplication().daggerGet(CacheManager.class),
                Long.parseLong(LGCoreUtil.getInstance().getProperty("cache.hit.time", "1000")));

            Log.d(TAG, "Set First Cache Data");
            // Semaphore handshake: it starts with one permit and tryAcquire empties it, so the
            // acquire below blocks until the background task releases it inside withLoginData.
            // That release comes after the cached LoginInfo has been read but while the task still
            // holds loginDataLock, so any later loadLoginData waits until the save has finished.
            final Semaphore loginDataSemaphore = new Semaphore(1);
            loginDataSemaphore.tryAcquire();
            Log.d(TAG, "Changed semaphore (lock)[step1].");

            // Seeds the LoginInfo entry off the calling thread. An empty cache gets
            // LGLoginData.create(sPhase), and an existing entry is saved back unchanged. The
            // function must return non-null, because saveLoginData calls asImpl on what it
            // returns.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    withLoginData(new Function<LGLoginData, LGLoginData>() {
                        @Nullable
                        @Override
                        public LGLoginData apply(@Nullable LGLoginData loginData) {
                            //signals that login data processing has started
                            loginDataSemaphore.release();
                            Log.d(TAG,
                                "Changed semaphore (unlock). loginData:" + loginData);

                            if (loginData == null) {
                                Log.i(TAG, "[create!!] LGLoginData (" + sPhase + ").");
                                // Only a new entry carries the phase chosen above. An entry
                                // already in the cache is reused whatever its phase, so a phase
                                // change shows only once no cached entry exists.
                                loginData = LGLoginData.create(sPhase);

                            } else {
                                Log.d(TAG, "====[reuse again]====. LGLoginData:" +
                                    loginData.toString());

                                Log.d(TAG, "====[check profile]====. LGLoginData.profiel()" +
                                loginData.profile().toString());
                            }

                            return loginData;
                        }
                    });

                    return null;
                }
            }.execute();

            try {
                //waits until the background task has entered the login data section
                Log.d(TAG, "Changed semaphore (lock)[step2].");
                // If the wait is interrupted it ends early, and construction goes on without
                // knowing that the cache read has happened.
                loginDataSemaphore.acquire();

            } catch (InterruptedException e) {
                Log.e(TAG, "semaphore (ensuring login data processing thread safety) interrupted.", e);
            }

            Log.d(TAG, "Creates LGCore with its listener and context.");
            // Built while sInstanceLock is still held, so a concurrent createInstance waits here
            // and then gets this instance.
            // Cleared first, so a restart that the new instance asks for (a failed Litmus init)
            // holds for the next call.
            LGCore.isRestart = false;
            // Listener callbacks fired by initialize happen before this assignment. getInstance
            // called from this thread then returns null, because the lock is reentrant, while a
            // call from another thread waits on sInstanceLock.
            sInstance = new LGCore(context, lgCoreListener);

            return sInstance;
        }
    }

    /**
     * Blocks while a createInstance is running on another thread, then returns that call's result.
     * It returns null before the first createInstance and after dispose.
     */
    public static final LGCore getInstance() {

        Log.d(TAG, "getInstance is called");

        synchronized (sInstanceLock) {
            return sInstance;
        }
    }

    //Make the instance object.
    private LGCore(final Context context, final LGCoreListener lgCoreListener) {

        // The listener field is set before initialize hands it to LGLogin. The anonymous listener
        // fields were already filled by their initializers, which Java runs before this
        // constructor body, so initialize can pass them on.
        this.lgCoreListener = lgCoreListener;

        // A cached pool starts a thread for each concurrent task. The Litmus and LAN checks that
        // checkLitmusAndLan submits together therefore run in parallel and may finish in either
        // order.
        listeningExecutorService = MoreExecutors.listeningDecorator(
                Executors.newCachedThreadPool());

        //Supports Activity from Context object.
        setActivityToResourceUtil(context);

        initialize();

        Log.d(TAG, "LGCore is created.");

    }

    /**
     * Called from the constructor, the login preparers and resume. Only an Activity context
     * replaces the stored activity that the UI-thread posts use, while the country and language
     * codes are refreshed from any context on every call.
     */
    private void setActivityToResourceUtil(final Context context) {

        Log.d(TAG, "is called");

        if (context instanceof Activity) {

            Log.d(TAG, "Context from Activity. setActivity!");
            LGResourceUtil.setActivity((Activity)context);
        }

        LGCoreConstants.countryCode = LGLocaleUtil.getCountryCode(context);
        LGCoreConstants.languageCode = LGLocaleUtil.getLanguageCode(context);

        Log.d(TAG,
                "countryCode:" + LGCoreConstants.countryCode +
                        ", languageCode:" + LGCoreConstants.languageCode);

        Log.d(TAG, "is ended.");
    }

    /**
     * Builds the modules in a fixed order: Litmus, the precondition check, LGNelo, LAN, login,
     * social graph and billing. Either failure returns before the later modules exist, and the
     * Litmus failure also asks the next createInstance to rebuild.
     */
    private void initialize() {

        LGEnsure.logParams(TAG, "initialize");

        //listener null check
        if (lgCoreListener == null) {

            Log.d(TAG, "lgCoreListener is null");
            return;
        }

        //litmus process start --------------------------------------

        JSONObject errJson = null;

        // Passing lgLitmusListener here means the results of every later Litmus check, started by
        // login, billing, resume or detectRootingAndGameCheating, arrive in onResultFromLitmus.
        lgLitmus = new LGLitmus(lgLitmusListener);
        Log.d(TAG, "Litmus init.");
        boolean isSuccess = lgLitmus.initialize();

        // A failed Litmus init asks for a rebuild: isRestart makes the next createInstance replace
        // this instance, and the game is told through onGameRestart.
        if (!isSuccess) {
            Log.d(TAG, "litmus initialization fail.");

            LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_INIT, "Litmus pattern update fail.");

            try {
                // If the error model can't be turned into a JSONObject, the null check below still
                // sends an empty object instead of null. The same pattern recurs wherever an error
                // JSON is built in this class.
                errJson = new JSONObject(gson.toJson(lgErrorResponse));
            } catch (JSONException e) {
                Log.e(TAG, "failed to create error json message", e);
            }

            if (errJson == null) {
                errJson = new JSONObject();
            }

            setRestart(true);

            lgCoreListener.onGameRestart(LGCoreCommand.CMD_INIT.getCode(),
                    LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode(),
                    errJson,
                    new JSONObject());

            return;
        }

        Log.d(TAG, "Litmus init success.");
        //litmus process end -----------------------------------------

        //Load Precondition data.
        boolean bPreConditionValided = LGCoreUtil.getInstance()
                .checkPreCondition(sAppId, LGCoreConstants.getVersion());

        // A failed precondition check ends in onGameExit and, unlike a Litmus failure, does not
        // set isRestart. A later createInstance therefore returns this instance, whose modules are
        // still null.
        if (!bPreConditionValided) {
            Log.d(TAG, "checkPreCondition returns false.");

            LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_INIT,
                    "Check your properties files and AndroidMenifest.xml.");

            try {
                errJson = new JSONObject(gson.toJson(lgErrorResponse));
            } catch (JSONException e) {
                Log.e(TAG, "failed to create error json message", e);
            }

            if (errJson == null) {
                errJson = new JSONObject();
            }

            lgCoreListener.onGameExit(LGCoreCommand.CMD_INIT.getCode(),
                    LGCoreStatus.STAT_FAILURE.getCode(),
                    errJson,
                    new JSONObject());

            return;
        }

        // getLGCoreInfo is called here only for the log line; it reads the static values set
        // earlier in createInstance.
        Log.d(TAG, "check LGCoreInfo:" + getLGCoreInfo().toString());
        Log.d(TAG, "check AuthScheme:" +
                LGResourceUtil.getMetaDataWithKey("jp.line.sdk.AuthScheme"));

        Log.d(TAG, "check LineSDKPhase:" +
                LGResourceUtil.getMetaDataWithKey("jp.line.sdk.Phase"));

        //Nelo modules' init start -----------------------------------------

        Log.d(TAG, "Nelo init.");
        // LGNelo receives the phase chosen in createInstance, like the modules below.
        LGNelo.initialize(sAppId, sPhase);
        //Nelo modules' init end -------------------------------------------

        //LAN process start --------------------------------------

        Log.d(TAG, "LAN init.");
        // LAN receives the app id, phase, log level and whitelist. Its results come back through
        // lgLanListener, which routes them by the command that started each request.
        lgLan = new LGLan(sAppId, sPhase, sLoglevel, sWhitelist);
        lgLan.initialize(lgLanListener);

        //LAN process end ------------------------------------------------


        //Login process start --------------------------------------

        Log.d(TAG, "Login init.");

        // The login module receives the timeout settled in createInstance and the same wrapped
        // core listener.
        lgLogin = new LGLogin(LineSdkContextManager.getSdkContext(),
                sAppId, sPhase, sLoglevel, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT, lgCoreListener);
        //Login process end ----------------------------------------

        //Channel APIs module
        Log.d(TAG, "Social Graph init.");
        lgSocialGraph = new LGSocialGraph(LineSdkContextManager.getSdkContext());

        //Billing APIs module
        Log.d(TAG, "Billing init.");
        // billingListener receives purchase results, and billingShopApiHandler supplies the
        // reservation result during a purchase.
        lgInAppBilling = new LGInAppBilling(sAppId, sPhase, sLoglevel, billingListener, billingShopApiHandler);

        Log.d(TAG, ">>>>>>>>>>>>>>>>[0] lgLan:" + lgLan + ", lgLitmus:" + lgLitmus);

        Log.d(TAG, "LGCore#initialize done.");
    }

    //Listeners start --------------------------------------------
    private LGLanListener lgLanListener = new LGLanListener() {

        // Routes LAN results by the command that started the check: login, lead login and internal
        // check first, then billing, then CMD_LAN. Results for any other command fall through to
        // the final return without a callback.
        @Override
        public void onResultFromLan(final LGCoreCommand coreCmd,
                                    final LGCoreStatus status,
                                    final LGLanCommand lanCmd,
                                    final JSONObject errJson,
                                    final JSONObject rstData) {

            Log.d(TAG, "coreCmd:" + coreCmd + ", status:" + status +
                    ", lanCmd:" + lanCmd +
                    ", errJson:" + errJson);

            //login and internal check --------------------------------------------------------
            if (coreCmd == LGCoreCommand.CMD_LOGIN ||
                    coreCmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN ||
                    coreCmd == LGCoreCommand.CMD_INTERNAL_CHECK) {

                // Only the two with-option notice commands are acted on for these flows. Any other
                // LAN command is only logged, yet setNoticeStartup below still runs.
                if (lanCmd != LGLanCommand.LGShowNoticeWithOption &&
                        lanCmd != LGLanCommand.LGGetNoticeWithOption) {

                    Log.d(TAG, "invalid request. lanCmd:" + lanCmd);

                } else {

                    if (coreCmd == LGCoreCommand.CMD_LOGIN ||
                            coreCmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                        Log.i(TAG, "---------------------[send]---------------------");

                        // For both login commands the LAN result is recorded with setState(1,
                        // ...), whatever its status. The Litmus listener records its result for
                        // the same commands with setState(0, ...).
                        LGCoreLoginStateManager.setState(1, coreCmd.getCode(), status.getCode(), errJson);
                    }

                    if (status == LGCoreStatus.STAT_FORCE_UPDATE) {

                        Log.d(TAG, "PAUSE(FORCE_UPDATE)! rstData:" + rstData);
                        lgCoreListener.onGamePause(coreCmd.getCode(),
                                status.getCode(),
                                errJson,
                                rstData);

                    } else if (status == LGCoreStatus.STAT_MAINTENANCE) {

                        Log.d(TAG, "PAUSE(MAINTENANCE)! rstData:" + rstData);
                        lgCoreListener.onGamePause(coreCmd.getCode(),
                                status.getCode(),
                                errJson,
                                rstData);

                    } else if (status == LGCoreStatus.STAT_REFRESH_APP_INFO ||
                            status == LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID) {

                        // Here a refresh or an unsupported app id is only logged; no callback goes
                        // to the game from this branch.
                        Log.d(TAG, "RESTART!(Waiting Litmus check is done)");

                    } else if (status == LGCoreStatus.STAT_WHITE_LIST_USER) {

                        Log.d(TAG, "RESUME(MAINTENANCE)! rstData:" + rstData +
                                ", errJson:" + errJson);
                        // White-list users get onGameResume even during maintenance, and the
                        // waiting flow then goes on directly from this listener.
                        lgCoreListener.onGameResume(coreCmd.getCode(),
                                status.getCode(),
                                errJson,
                                rstData);

                        //For LINE Login
                        if (coreCmd == LGCoreCommand.CMD_LOGIN) {

                            Log.i(TAG, ">>>loginActivated(before):" + isLoginActivated);
                            isLoginActivated = true;
                            Log.i(TAG, ">>>loginActivated(after):" + isLoginActivated);

                            // mLGLoginType was set by prepareLogin. UNKNOWN comes from
                            // login(Context) and opens the login view; LINE or GUEST comes from
                            // loginWithoutView and logs in without it, passing true only for LINE.
                            if (mLGLoginType == LGLoginType.UNKNOWN) {

                                Log.d(TAG, ">>>login! isLoginActivated:" + isLoginActivated);
                                lgLogin.login();

                            } else {

                                Log.d(TAG, ">>>loginWithoutView! isLoginActivated:" + isLoginActivated);
                                lgLogin.login(mLGLoginType == LGLoginType.LINE);
                            }

                        } else if (coreCmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {

                            Log.i(TAG, ">>>loginActivated(before):" + isLoginActivated);
                            isLoginActivated = true;
                            Log.i(TAG, ">>>loginActivated(after):" + isLoginActivated);
                            Log.d(TAG, ">>>leadLineLogin! isLoginActivated:" + isLoginActivated);
                            lgLogin.leadLineLogin();

                        } else {

                            Log.i(TAG, ">>>isLanActivated:" + isLanActivated + ", isSccPaused:" + isSccPaused);
                            // For an internal check, a pending scc pause is dropped only when no
                            // notice or board view is marked active.
                            if (!isLanActivated && isSccPaused) {

                                isSccPaused = false;
                                Log.i(TAG, ">>>isSccPaused(after):" + isSccPaused);
                            }

                            Log.d(TAG, "<<<< INTERNAL CHECK END");
                        }

                    } else if (status == LGCoreStatus.STAT_SUCCESS) {

                        // For the login commands, success sends nothing to the game and starts
                        // nothing from here; the setState call above is this listener's only
                        // effect.
                        Log.d(TAG, "Clear to proceed the game!(Don't need to send message to the application)");

                    } else {

                        Log.d(TAG, "STATUS:" + status + " - FAIL!");

                        // Among the remaining statuses, only STAT_MOVE_TASK_TO_BACK reaches the
                        // game, as onGameExit; the others are only logged.
                        if (status == LGCoreStatus.STAT_MOVE_TASK_TO_BACK) {

                            Log.i(TAG, "user click OK button. The Application will be moved to back ground.");
                            lgCoreListener.onGameExit(coreCmd.getCode(),
                                    status.getCode(),
                                    errJson,
                                    rstData);
                        }
                    }
                }

                // Runs for every result of these three commands, including the ignored LAN
                // commands, before returning.
                lgLan.setNoticeStartup();
                return;
            }

            // Billing branch: success and white-list results start the purchase, maintenance and
            // force update pause the game, and refresh or unsupported app id restart it. The
            // purchase itself waits for this result.
            if (coreCmd == LGCoreCommand.CMD_BILLING) {

                if (lanCmd != LGLanCommand.LGShowNoticeWithOption &&
                        lanCmd != LGLanCommand.LGGetNoticeWithOption) {

                    Log.d(TAG, "invalid request. lanCmd:" + lanCmd);

                } else if (status == LGCoreStatus.STAT_FORCE_UPDATE) {

                    Log.d(TAG, "PAUSE(FORCE_UPDATE)! rstData:" + rstData);
                    lgCoreListener.onGamePause(coreCmd.getCode(),
                            status.getCode(),
                            errJson,
                            rstData);

                } else if (status == LGCoreStatus.STAT_MAINTENANCE) {

                    Log.d(TAG, "PAUSE(MAINTENANCE)! rstData:" + rstData);
                    lgCoreListener.onGamePause(coreCmd.getCode(),
                            status.getCode(),
                            errJson,
                            rstData);

                } else if (status == LGCoreStatus.STAT_REFRESH_APP_INFO) {

                    // Unlike in the login branch, a refresh during billing restarts the game at
                    // once.
                    Log.d(TAG, "RESTART!(inBilling!)");
                    lgCoreListener.onGameRestart(coreCmd.getCode(),
                            status.getCode(),
                            errJson,
                            rstData);

                } else if (status == LGCoreStatus.STAT_WHITE_LIST_USER) {

                    Log.d(TAG, "RESUME(MAINTENANCE)! rstData:" + rstData +
                            ", errJson:" + errJson);

                    lgCoreListener.onGameResume(coreCmd.getCode(),
                            status.getCode(),
                            errJson,
                            rstData);

                    // doPurchase is handed to the stored activity's UI thread instead of running
                    // on the thread that delivered this result.
                    LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.i(TAG, "runOnUiThread[with WHITE LIST USER]. doPurchase");
                            lgInAppBilling.doPurchase();
                        }
                    });

                } else if (status == LGCoreStatus.STAT_SUCCESS) {

                    Log.d(TAG, "Clear to purchase the item!(Don't need to send message to the application)");

                    LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.d(TAG, "runOnUiThread. doPurchase");
                            lgInAppBilling.doPurchase();
                        }
                    });

                } else {

                    Log.d(TAG, "STATUS:" + status + " - FAIL!");

                    // Here STAT_UNSUPPORTED_LAN_APP_ID is a failure that restarts the game, while
                    // the login branch only logs it.
                    if (status == LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID) {

                        Log.i(TAG, "send LAN error!");
                        lgCoreListener.onGameRestart(coreCmd.getCode(),
                                status.getCode(),
                                errJson,
                                rstData);

                    } else if (status == LGCoreStatus.STAT_MOVE_TASK_TO_BACK) {

                        Log.i(TAG, "user click OK button. The Application will be moved to back ground.");
                        lgCoreListener.onGameExit(coreCmd.getCode(),
                                status.getCode(),
                                errJson,
                                rstData);
                    }
                }

                lgLan.setNoticeStartup();
                return;
            }

            //Other cases

            if (coreCmd == LGCoreCommand.CMD_LAN) {

                Log.d(TAG, "coreCmd:" + coreCmd + ", lanCmd:" + lanCmd + ", status:" + status);

                // Notice and board queries pass every status on to the game. Example:
                // STAT_MOVE_TASK_TO_BACK also sets isSccPaused, so the next resume runs the Litmus
                // and LAN checks again with CMD_INTERNAL_CHECK.
                if (lanCmd == LGLanCommand.LGShowNotice ||
                        lanCmd == LGLanCommand.LGGetNotice ||
                        lanCmd == LGLanCommand.LGGetBoardList ||
                        lanCmd == LGLanCommand.LGGetBoardContent ||
                        lanCmd == LGLanCommand.LGGetBoardNewArticleCount) {

                    if (status == LGCoreStatus.STAT_MOVE_TASK_TO_BACK) {

                        Log.d(TAG, "check again when will come back to game.");
                        isSccPaused = true;
                    }

                    lgCoreListener.onNoticeResult(coreCmd.getCode(), status.getCode(), errJson, rstData);

                } else {

                    // showBoard and other LAN commands report only failures. Success is only logged.
                    if (status == LGCoreStatus.STAT_SUCCESS) {

                        Log.d(TAG, "board apis was called");

                    } else {

                        lgCoreListener.onNoticeResult(coreCmd.getCode(), status.getCode(), errJson, rstData);
                    }
                }

                return;
            }

            // Results for any other command are dropped without a callback.
            return;
        }
    };

    private LGLitmusListener lgLitmusListener = new LGLitmusListener() {

        // Maps each Litmus status to a game callback, and the command picks the error code.
        // Billing gets the prepare-purchase code, the two login commands get the login code, and
        // others get the generic Litmus code. For the login commands the result is also recorded
        // with LGCoreLoginStateManager.setState(0, ...).
        @Override
        public void onResultFromLitmus(final LGCoreCommand command, final LGLitmusStatus status) {

            Log.d(TAG, "status:" + status.getCode() +
                    ", command:" + command.getCode());

            JSONObject errJson = null;

            //the command here is the one that requested the check.
            if (status == LGLitmusStatus.CLEAR) {

                // A clear result for billing moves the purchase on: the LAN notice check runs next
                // on the executor, and its result in lgLanListener starts doPurchase.
                if (command == LGCoreCommand.CMD_BILLING) {

                    listeningExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "runOnUiThread, Show Notice!(preparePurchase)");
                            showEmergencyNotice(command, LGNetworkUtil.isNetworkConnected());
                        }
                    });

                } else {

                    Log.d(TAG, "(Clean to play)");

                    if (command == LGCoreCommand.CMD_LOGIN ||
                            command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {

                        Log.i(TAG, "---------------------[send:CLEAR(0)]---------------------");

                        LGCoreLoginStateManager.setState(0, command.getCode(), LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode(), new JSONObject());
                    }

                    // Resumes only if an earlier rooting result for a non-login command paused the
                    // game. The flag is cleared before the callback, so the resume is sent once.
                    if (isPausedByLitmus) {

                        //resume the game paused by a previous litmus result
                        Log.d(TAG, "Send interrupt message! bCurrentPaused:" + isPausedByLitmus);
                        isPausedByLitmus = false;

                        lgCoreListener.onGameResume(command.getCode(),
                                LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode(),
                                new JSONObject(),
                                new JSONObject());
                    }
                }

            } else if (status == LGLitmusStatus.DETECTED_CHEATING) {

                Log.d(TAG, "Send error message!(Cheating)");

                LGErrorResponse lgErrorResponse;

                if (command == LGCoreCommand.CMD_BILLING) {

                    lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_PREPAREPURCHASE_LITMUS, "Detected Cheat.");

                } else if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {

                    lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LOGIN_LITMUS, "Detected Cheat.");

                } else {

                    lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LITMUS, "Detected Cheat.");
                }

                try {
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }

                if (errJson == null) {
                    errJson = new JSONObject();
                }

                if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {

                    Log.i(TAG, "---------------------[send:DETECTED_CHEATING(2)]---------------------");

                    LGCoreLoginStateManager.setState(0, command.getCode(), LGCoreStatus.STAT_DETECT_CHEATING.getCode() , errJson);
                }

                // Cheating ends the game for every command, login included, through onGameExit.
                lgCoreListener.onGameExit(command.getCode(),
                        LGCoreStatus.STAT_DETECT_CHEATING.getCode(),
                        errJson,
                        new JSONObject());

            } else if (status == LGLitmusStatus.DETECTED_APP_MODIFICATION ||
                    status == LGLitmusStatus.DETECTED_BLUESTACKS) {

                // Both statuses share one path, and the ternaries pick the message and the status
                // code according to which one arrived.
                Log.d(TAG, "Send error message!(Repackaging/BlueStacks)");

                LGErrorResponse lgErrorResponse;

                if (command == LGCoreCommand.CMD_BILLING) {

                    lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_PREPAREPURCHASE_LITMUS,
                            status == LGLitmusStatus.DETECTED_APP_MODIFICATION ? "Detected App modification." : "Detected BlueStacks.");

                } else if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {

                    lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LOGIN_LITMUS,
                            status == LGLitmusStatus.DETECTED_APP_MODIFICATION ? "Detected App modification." : "Detected BlueStacks.");

                } else {

                    lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LITMUS,
                            status == LGLitmusStatus.DETECTED_APP_MODIFICATION ? "Detected App modification." : "Detected BlueStacks.");
                }

                try {
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }

                if (errJson == null) {
                    errJson = new JSONObject();
                }

                if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {

                    Log.i(TAG, "---------------------[send:DETECTED_APP_MODIFICATION(6) or DETECTED_BLUESTACKS(7)]---------------------");

                    LGCoreLoginStateManager.setState(0, command.getCode(),
                            status == LGLitmusStatus.DETECTED_APP_MODIFICATION ?
                                    LGCoreStatus.STAT_DETECT_APP_MODIFICATION.getCode() :
                                    LGCoreStatus.STAT_DETECT_BLUESTACKS.getCode(),
                            errJson);
                }

                lgCoreListener.onGameExit(command.getCode(),
                        status == LGLitmusStatus.DETECTED_APP_MODIFICATION ?
                                LGCoreStatus.STAT_DETECT_APP_MODIFICATION.getCode() :
                                LGCoreStatus.STAT_DETECT_BLUESTACKS.getCode(),
                        errJson,
                        new JSONObject());

            } else if (status == LGLitmusStatus.DETECTED_ROOTING) {

                Log.d(TAG, "Send error message!(Rooting)");

                LGErrorResponse lgErrorResponse;

                // Rooting is the one detection that doesn't end the game. Login commands only
                // record it, while other commands pause the game and set isPausedByLitmus so a
                // later clear result resumes it. Billing has no code of its own here and gets the
                // generic Litmus code.
                if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {

                    lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LOGIN_LITMUS,
                            "Detected Root.");

                } else {

                    lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LITMUS, "Detected Root.");
                }

                try {
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }

                if (errJson == null) {
                    errJson = new JSONObject();
                }

                if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {

                    Log.i(TAG, "---------------------[send:DETECTED_ROOTING(1)]---------------------");

                    LGCoreLoginStateManager.setState(0, command.getCode(), LGCoreStatus.STAT_DETECT_ROOTING.getCode(), errJson);

                } else {

                    isPausedByLitmus = true;

                    lgCoreListener.onGamePause(command.getCode(),
                            LGCoreStatus.STAT_DETECT_ROOTING.getCode(),
                            errJson,
                            new JSONObject());
                }

            } else if (status == LGLitmusStatus.DISAGREE_GETTING_DATA) {

                Log.d(TAG, "Send error message!(Disagree getting data)");

                // Declining data collection exits the game for every command, with the login
                // commands recorded first.
                LGErrorResponse lgErrorResponse;

                if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {

                    lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LOGIN_LITMUS,
                            "Disgree getting log.");

                } else {

                    lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LITMUS, "Disgree getting log.");
                }

                try {
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }

                if (errJson == null) {
                    errJson = new JSONObject();
                }

                if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {

                    Log.i(TAG, "---------------------[send:DISAGREE_GETTING_DATA(3)]---------------------");

                    LGCoreLoginStateManager.setState(0, command.getCode(), LGCoreStatus.STAT_USER_DISAGREE_GETTING_LOG.getCode(), errJson);
                }

                lgCoreListener.onGameExit(command.getCode(),
                        LGCoreStatus.STAT_USER_DISAGREE_GETTING_LOG.getCode(),
                        errJson,
                        new JSONObject());

            } else if (status == LGLitmusStatus.LITMUS_INITIALIZATION_FAIL) {

                Log.e(TAG, "Send error message!(Litmus initialization fail)");

                // lgErrorResponse stays null for commands other than the two logins. Gson writes
                // null as the text null, which JSONObject rejects, so the catch and the fallback
                // below leave errJson empty.
                LGErrorResponse lgErrorResponse = null;

                if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {

                    lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LOGIN_LITMUS,
                            "Litmus pattern update fail.");
                }

                try {
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }

                if (errJson == null) {
                    errJson = new JSONObject();
                }

                //the next createInstance call will rebuild the instance.
                setRestart(true);

                if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {

                    Log.i(TAG, "---------------------[send:LITMUS_INITIALIZATION_FAIL(5)]---------------------");

                    LGCoreLoginStateManager.setState(0, command.getCode(), LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode(), errJson);
                }

                lgCoreListener.onGameRestart(command.getCode(),
                        LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode(),
                        errJson,
                        new JSONObject());

            } else if (status == LGLitmusStatus.AGREE_GETTING_DATA) {

                // Consent is only logged; no callback goes to the game.
                Log.i(TAG, "Skip status:AGREE_GETTING_DATA(" + status.getCode() + ")");

            } else {

                // Any other status is logged and dropped.
                Log.e(TAG, "Skip invalid status:" + status.getCode());
                return;
            }
        }
    };

    /**
     * Receives the final purchase result. It lowers isBillingActivated before reporting, so a
     * later pause can record an scc pause again.
     */
    private BillingListener billingListener = new BillingListener() {

        @Override
        public void onPurchaseResult(BillingResult purchaseResult) {

            Log.d(TAG, "[initGoogleBillingPlugin] BillingListener.onPurchaseResult");

            setBillingDone();

            if (purchaseResult.result) {
                Log.d(TAG, "Purchase Success : " + purchaseResult.toString() + ", " + purchaseResult.returnParam);

                try {

                    // The whole BillingResult is serialized with Gson, as rstData on success and
                    // as errJson on failure. If JSONObject rejects that text, the exception is
                    // printed and no callback is sent.
                    JSONObject rstData = new JSONObject(gson.toJson(purchaseResult));
                    lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(),
                            LGCoreStatus.STAT_SUCCESS.getCode(),
                            new JSONObject(),
                            rstData);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                Log.e(TAG, "Purchase Fail : " + purchaseResult.toString());
                Log.e(TAG, "Purchase error : " + purchaseResult.error.toString());

                try {

                    JSONObject errJson = new JSONObject(gson.toJson(purchaseResult));
                    lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(),
                            LGCoreStatus.STAT_FAILURE.getCode(),
                            errJson,
                            new JSONObject());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Builds the reservation result from the purchase's apiParam map without any network call. The
     * keys reservationOrderId, reservationStatus and billingGWUrl are read, and reservationStatus
     * must parse as an int or parseInt throws NumberFormatException.
     */
    private BillingShopApiHandler billingShopApiHandler = new BillingShopApiHandler() {

        @Override
        public ReservationResult reservePurchase(PurchaseInfo purchaseInfo) {

            Log.d(TAG, "BillingShopApiHandler.reservePurchase is called.");

            Log.i(TAG, "purchaseInfo.apiParam:" + purchaseInfo.apiParam.toString());

            String reservationOrderId = purchaseInfo.apiParam.get("reservationOrderId");
            int reservationStatus = Integer.parseInt(purchaseInfo.apiParam.get("reservationStatus"));
            String url = purchaseInfo.apiParam.get("billingGWUrl");

            ReservationResult result = new ReservationResult();
            result.status = reservationStatus;
            result.nhnOrderId = reservationOrderId;
            // Example: billingGWUrl G and order id R give the confirmUrl G/purchase/R/confirm. A
            // missing url key puts the text null at the start.
            result.confirmUrl = url + "/purchase/" + reservationOrderId + "/confirm";

            Log.d(TAG, "reservePurchase : confirmUrl:" + result.confirmUrl);
            Log.d(TAG, "reservePurchase : result:" + result.toString());

            return result;
        }
    };
    //Listeners end --------------------------------------------

    public String getAppId() { return sAppId; }

    //Clients can get the phase value.
    public String getsPhase() { return sPhase; }

    //Clients can get the logging level.
    public String getLogLevel() { return sLoglevel; }

    /**
     * Null when initialize returned early. setClientInfoToPush, getBillingReservationHttpReqParams
     * and getGameToken dereference the result.
     */
    public LGLogin getLGLogin() { return lgLogin; }

    //enforce to restart for preparing libraries
    public static synchronized void setRestart(boolean doRestart) {

        Log.d(TAG, "is called. doRestart:" + doRestart);

        // Synchronized on the class, not on sInstanceLock, while createInstance reads and clears
        // isRestart under sInstanceLock. The value takes effect only at the next createInstance.
        LGCore.isRestart = doRestart;
    }

    @Override
    @CallByExternal
    public LGCoreInfoModel getLGCoreInfo() {

        // Builds a fresh model on each call from the static app id and phase, the locale codes,
        // and the manifest meta-data under jp.line.sdk.ChannelId.
        return LGCoreInfoModel.create(sAppId,
                LGCoreConstants.countryCode,
                LGCoreConstants.languageCode,
                sPhase,
                LGResourceUtil.getMetaDataWithKey("jp.line.sdk.ChannelId"));
    }

    /* ========================================================================================= *
    * Login data preloading and loading
    * ========================================================================================= */

    static void preloadLoginData(CacheManager cm) {
        Log.i(TAG, "===========(PRELOAD)===preloadLoginData:LoginInfo");
        // Uses the same LoginInfo key and type as loadLoginData, but goes straight to the given
        // CacheManager without taking loginDataLock.
        cm.readLocalCachingData("LoginInfo", LGLoginData.klass);
    }

    public static LGLoginData loadLoginData() {
        // May return null when nothing is stored; the function passed to withLoginData in
        // createInstance relies on that to decide between creating and reusing. It needs
        // cacheHelper, so it fails before createInstance.
        synchronized (loginDataLock) {
            LGLoginData loadData = getCacheHelper().getData("LoginInfo", LGLoginData.klass);
            Log.i(TAG, "===========(LOAD)===loadData:" + loadData);
            return loadData;
        }
    }

    public static void saveLoginData(LGLoginData loginData) {
        // Stores asImpl() of the data under LoginInfo, so a null argument throws. Java monitors
        // are reentrant, so withLoginData can call this while it already holds loginDataLock.
        synchronized (loginDataLock) {
            Log.i(TAG, "===========(SAVE)===loginData:" + loginData);
            getCacheHelper().setData("LoginInfo", loginData.asImpl());
        }
    }

    public static void withLoginData(Function<LGLoginData, LGLoginData> f) {
        // Load, apply and save happen under one hold of loginDataLock, so no other load or save
        // can slip between them. f receives null when no entry exists and must return a non-null
        // value.
        synchronized (loginDataLock) {
            Log.i(TAG, "===========(WITH-LOAD-THEN-SAVE)===");
            saveLoginData(f.apply(loadLoginData()));
        }
    }

    //Reset the activation flag for login.
    public void setLoginDone() {
        // Until this runs, pause(…, true) records no scc pause after a login flow.
        isLoginActivated = false;
    }

    //Reset the activation flag for Billing.
    public void setBillingDone() {
        isBillingActivated = false;
    }

    /**
     * Same steps as prepareLogin, but the checks run with CMD_LEAD_LINE_LOGIN and there is no push
     * registration.
     */
    private void prepareLeadLineLogin(final Context context, final LGLoginType lgLoginType) {

        setActivityToResourceUtil(context);
        isLoginActivated = true;

        // Stored statically so that lgLanListener can choose the login call once the white-list
        // result arrives.
        mLGLoginType = lgLoginType;
        Log.i(TAG, "mLGLoginType:" + mLGLoginType.getCode());

        LGCoreLoginStateManager lgCoreLoginStateManager = LGCoreLoginStateManager.createInstance();
        // The state manager is started before checkLitmusAndLan submits the two checks whose
        // listeners report to it through setState.
        lgCoreLoginStateManager.start(lgLogin, lgLoginType, lgCoreListener);

        checkLitmusAndLan(LGCoreCommand.CMD_LEAD_LINE_LOGIN);
    }

    /**
     * Shared by login(Context) and loginWithoutView. The type stored here decides in lgLanListener
     * whether a white-list user gets the login view.
     */
    private void prepareLogin(final Context context, final LGLoginType lgLoginType) {

        setActivityToResourceUtil(context);
        isLoginActivated = true;

        mLGLoginType = lgLoginType;
        Log.i(TAG, "mLGLoginType:" + mLGLoginType.getCode());

        LGCoreLoginStateManager lgCoreLoginStateManager = LGCoreLoginStateManager.createInstance();
        lgCoreLoginStateManager.start(lgLogin, lgLoginType, lgCoreListener);

        checkLitmusAndLan(LGCoreCommand.CMD_LOGIN);

        //Push registration happens only at login, when a project number is set and push is enabled.
        Log.d(TAG, "gcmProjectNumber:" + LGCoreConstants.GCM_PROJECT_NUMBER);
        // use.push must be exactly the text true. Example: TRUE or a missing property leaves push
        // off even with a project number set.
        if (!TextUtils.isEmpty(LGCoreConstants.GCM_PROJECT_NUMBER) &&
                "true".equals(LGCoreUtil.getInstance().getProperty("use.push", "false"))) {

            Log.d(TAG, "THIS APPLICATION WILL USE GCM PUSH. gcmProjectNumber:" + LGCoreConstants.GCM_PROJECT_NUMBER);

            boolean ret = LGNpush.registerNPushClient(LGCoreConstants.GCM_PROJECT_NUMBER);

            Log.d(TAG, "REGISTER-NPUSHClient:" + ret);

        } else {

            Log.d(TAG, "THIS APPLICATION DOES NOT USE PUSH. input gcmProjectNumber:" + LGCoreConstants.GCM_PROJECT_NUMBER);
        }

    }

    /**
     * Submits the LAN notice check and the Litmus check as two separate tasks and returns at once.
     * Their results reach lgLanListener and lgLitmusListener in whatever order they finish, and
     * the network state is read inside the LAN task when it starts.
     */
    private void checkLitmusAndLan(final LGCoreCommand cmd) {

        Log.d(TAG, "cmd:" + cmd.getCode());

        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "Thread. check lan ");
                showEmergencyNotice(cmd, LGNetworkUtil.isNetworkConnected());
                Log.d(TAG, "after showEmergencyNotice");
            }
        });

        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "Thread. check Litmus ");
                lgLitmus.checkLitmus(cmd);

                Log.d(TAG, "after checkRootAndCheat. cmd:" +
                        cmd.getCode());
            }
        });

        Log.d(TAG, "cmd:" + cmd.getCode() + " is called.");
    }

    //Login APIs

    @Override
    @CallByExternal
    public void login(Context context) {

        Log.d(TAG, "login[0] is called. context:" + context);

        // A null module means initialize returned early. The game is told to exit, and isRestart
        // makes the next createInstance build a fresh instance.
        if (lgLogin == null || lgLitmus == null || lgLan == null) {

            Log.e(TAG, "lgLogin :" + lgLogin + ", lgLitmus :" + lgLitmus + ", lgLann :" + lgLan);

            //send error message to upper layer
            Log.e(TAG, "Send error message!(initialization fail)");


            JSONObject errJson = null;

            LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LOGIN, "Initialization fail.");
            try {
                errJson = new JSONObject(gson.toJson(lgErrorResponse));
            } catch (JSONException e) {
                Log.e(TAG, "failed to create error json message", e);
            }

            if (errJson == null) {
                errJson = new JSONObject();
            }

            setRestart(true);

            lgCoreListener.onGameExit(LGCoreCommand.CMD_LOGIN.getCode(),
                                      LGCoreStatus.STAT_FAILURE.getCode(),
                                      errJson,
                                      new JSONObject());

            return;
        }

        //use Litmus and LAN checking
        prepareLogin(context, LGLoginType.UNKNOWN);

        Log.d(TAG, "login[0] is end.");
    }

    @Override
    @CallByExternal
    public void loginWithoutView(final Context context, boolean isLine) {

        Log.d(TAG, "login[2] is called. context:" + context + ", isLine:" + isLine);

        // Only lgLogin is checked here; if it is null the call returns with no callback to the
        // game.
        if (lgLogin == null) {

            Log.e(TAG, "lgLogin is null!");
            return;
        }

        //check Litmus and LAN first
        prepareLogin(context, isLine ? LGLoginType.LINE : LGLoginType.GUEST);

        Log.d(TAG, "login[2] is end.");
    }

    //client call this to do LINE login after initialize based on linesdk.
    @Override
    @CallByExternal
    public void leadLineLogin(final Context context) {

        Log.d(TAG, "leadLineLogin[3] is called. context:" + context);

        if (lgLogin == null || lgLitmus == null || lgLan == null) {

            Log.e(TAG, "lgLogin :" + lgLogin + ", lgLitmus :" + lgLitmus + ", lgLann :" + lgLan);

            //send error message to upper layer
            Log.e(TAG, "Send error message!(initialization fail)");

            JSONObject errJson = null;

            LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LEAD_LINE_LOGIN, "Initialization fail.");
            try {
                errJson = new JSONObject(gson.toJson(lgErrorResponse));
            } catch (JSONException e) {
                Log.e(TAG, "failed to create error json message", e);
            }

            if (errJson == null) {
                errJson = new JSONObject();
            }

            setRestart(true);

            lgCoreListener.onGameExit(LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode(),
                    LGCoreStatus.STAT_FAILURE.getCode(),
                    errJson,
                    new JSONObject());

            return;
        }

        // The lead login goes ahead only when the authorization state is 2. Any other state gets
        // onGameResume with STAT_INVALID_LOGIN_STATE, so the game keeps running rather than
        // exiting.
        if (lgLogin.getAuthAdapterCore().getAuthorizationState() == 2) {

            Log.i(TAG, "Do lead line login!. We will check litmus and lan status.");
            //use Litmus and LAN checking
            prepareLeadLineLogin(context, LGLoginType.LINE);

        } else {

            Log.i(TAG, "Do nothing on this login state:" + lgLogin.getAuthAdapterCore().getAuthorizationState());

            JSONObject errJson = null;

            LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LEAD_LINE_LOGIN, "Invalid login state for lead line login.");
            try {
                errJson = new JSONObject(gson.toJson(lgErrorResponse));
            } catch (JSONException e) {
                Log.e(TAG, "failed to create error json message", e);
            }

            if (errJson == null) {
                errJson = new JSONObject();
            }

            lgCoreListener.onGameResume(LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode(),
                    LGCoreStatus.STAT_INVALID_LOGIN_STATE.getCode(),
                    errJson,
                    new JSONObject());

            Log.d(TAG, "is end.");
        }

        Log.d(TAG, "leadLineLogin[3] is end.");
    }

    /**
     * Calls LGLogin directly without the Litmus and LAN checks. On agreement it logs in without
     * the view using isLine; otherwise the view-based login runs and isLine is ignored.
     */
    public void login(boolean isAgree, boolean isLine) {

        Log.d(TAG, "login[1] is called. isAgree:" + isAgree + ", isLine:" + isLine);

        if (lgLogin == null) {

            Log.e(TAG, "lgLogin is null!");
            return;
        }

        if(isAgree) {

            Log.d(TAG, "login[1] - 0.lgLogin.login(" + isLine + "). LOGIN.");
            lgLogin.login(isLine);

        } else {

            Log.e(TAG, "login[1] - 2.lgLogin.login(" + isLine + "). DEAD CASE.");
            lgLogin.login();
        }

        Log.d(TAG, "login[1] is end.");
    }

    /**
     * Cancelling before login exits the game with STAT_LOGIN_CANCEL.
     */
    public void canceledFromWelcomeView() {

        Log.d(TAG, "is called.");

        // Cancel from WelcomeView(before login)
        JSONObject errJson = null;

        LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LOGIN, "Login was canceled");
        try {
            errJson = new JSONObject(gson.toJson(lgErrorResponse));
        } catch (JSONException e) {
            Log.e(TAG, "failed to create error json message", e);
        }

        if (errJson == null) {
            errJson = new JSONObject();
        }

        lgCoreListener.onGameExit(LGCoreCommand.CMD_LOGIN.getCode(),
                            LGCoreStatus.STAT_LOGIN_CANCEL.getCode(),
                            errJson,
                            new JSONObject());

        Log.d(TAG, "is end.");
    }

    /**
     * Cancelling the lead login view restarts the game instead of exiting. The error code is the
     * general login code, while the command code is CMD_LEAD_LINE_LOGIN.
     */
    public void canceledFromLeadLineLoginView() {

        Log.d(TAG, "is called.");

        // Cancel from the lead line login view
        JSONObject errJson = null;

        LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreConstants.ErrorCode.LGCORE_ERROR_LOGIN, "Login was canceled");
        try {
            errJson = new JSONObject(gson.toJson(lgErrorResponse));
        } catch (JSONException e) {
            Log.e(TAG, "failed to create error json message", e);
        }

        if (errJson == null) {
            errJson = new JSONObject();
        }

        lgCoreListener.onGameRestart(LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode(),
                            LGCoreStatus.STAT_LOGIN_CANCEL.getCode(),
                            errJson,
                            new JSONObject());

        Log.d(TAG, "is end.");
    }

    @Override
    @CallByExternal
    public void deleteAuthInfo(boolean isLine) {

        Log.d(TAG, "is called. isLine:" + isLine);

        // The restart callback below reports success once logout returns; its outcome isn't
        // inspected here.
        lgLogin.logout(isLine);

        //request successfully processed
        lgCoreListener.onGameRestart(LGCoreCommand.CMD_DEL_AUTH_INFO.getCode(),
                            LGCoreStatus.STAT_SUCCESS.getCode(),
                            new JSONObject(),
                            new JSONObject());

        Log.d(TAG, "is ended.");
    }

    //Reserve a purchase transaction start --------------------------------------

    private void preparePurchase() {

        Log.d(TAG, "preparePurchase is called.");

        // Raised before the Litmus check, so pause records no scc pause until billingListener
        // lowers it on the purchase result.
        isBillingActivated = true;

        // Only Litmus runs here. The LAN check for billing starts once lgLitmusListener gets CLEAR
        // for CMD_BILLING.
        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "Thread. check Litmus ");
                lgLitmus.checkLitmus(LGCoreCommand.CMD_BILLING);
                Log.d(TAG, "[billing] after checkRootAndCheat. cmd:" +
                        LGCoreCommand.CMD_BILLING.getCode());
            }
        });

        Log.d(TAG, "preparePurchase is end.");
    }

    @Override
    @CallByExternal
    public void detectRootingAndGameCheating() {

        Log.d(TAG, "is called.");

        // An on-demand Litmus check with CMD_LITMUS and no LAN step. A clear result can resume a
        // game paused by an earlier rooting result.
        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "Thread. check Litmus ");
                lgLitmus.checkLitmus(LGCoreCommand.CMD_LITMUS);
                Log.d(TAG, "[instant check]after checkRootAndCheat. cmd:" +
                        LGCoreCommand.CMD_LITMUS.getCode());
            }
        });

        Log.d(TAG, "is ended.");
    }
    /**
     * Asks LAN for the notice with the options string 0,1, sent as the JSON text
     * {"options":"0,1"}. Any exception, from building the JSON or from LAN, is printed and the
     * method returns normally.
     */
    private void showEmergencyNotice(final LGCoreCommand command, final boolean requestToServer) {

        LGEnsure.logParams(TAG, "showEmergencyNotice", "lgLan", lgLan, "command", command, "requestToServer", requestToServer);

        try {
            lgLan.showNoticeUseOption(command, new JSONObject().put("options", "0,1").toString(), requestToServer);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "is ended.");
    }

    @Override
    @CallByExternal
    public void showNotice(final boolean requestToServer) {

        LGEnsure.logParams(TAG, "showNotice", "requestToServer", requestToServer);

        // Set on the caller's thread before the task is queued, so a pause that follows at once
        // already sees it.
        isLanActivated = true;

        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Thread. showNotice lan ");
                lgLan.showNotice(LGCoreCommand.CMD_LAN, requestToServer);
                Log.d(TAG, "after showNotice");
            }
        });
    }

    @Override
    @CallByExternal
    public void setNoticeReadConfirm(final LGLanReadConfirmModel reqReadConfirm) {

        Log.d(TAG, "is called. reqReadConfirm:" + reqReadConfirm.toString());
        // Runs on the caller's thread, unlike showNotice and the board calls.
        lgLan.setNoticeReadConfirm(reqReadConfirm);
    }

    @Override
    @CallByExternal
    public void showBoard(final LGLanBoardModel reqBoardInfo) {

        Log.d(TAG, "is called. reqBoardInfo:" + reqBoardInfo);

        isLanActivated = true;

        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "Thread. showBoard lan ");
                lgLan.showBoard(reqBoardInfo);
                Log.d(TAG, "after showBoard");
            }
        });
    }

    @Override
    @CallByExternal
    public void showBoardWithTermId(final LGLanBoardModel reqBoardInfo) {

        Log.d(TAG, "is called. reqBoardInfo:" + reqBoardInfo);

        isLanActivated = true;

        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "Thread. showBoardWithTermId lan ");
                lgLan.showBoardWithTermId(reqBoardInfo);
                Log.d(TAG, "after showBoardWithTermId");
            }
        });
    }

    @Override
    @CallByExternal
    public void getBoardList(final LGLanBoardModel reqBoardInfo) {

        Log.d(TAG, "is called. reqBoardInfo:" + reqBoardInfo);

        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // The model is passed as its toString text. These three board queries leave
                // isLanActivated unchanged.
                lgLan.getBoardList(reqBoardInfo.toString());
            }
        });
    }

    @Override
    @CallByExternal
    public void getBoardContent(final LGLanBoardModel reqBoardInfo) {

        Log.d(TAG, "is called. reqBoardInfo:" + reqBoardInfo);

        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                lgLan.getBoardContent(reqBoardInfo.toString());
            }
        });
    }

    @Override
    @CallByExternal
    public void getBoardNewArticleCount(final LGLanBoardModel reqBoardInfo) {

        Log.d(TAG, "is called. reqBoardInfo:" + reqBoardInfo);

        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                lgLan.getBoardNewArticleCount(reqBoardInfo.toString());
            }
        });
    }


    @Override
    @CallByExternal
    public void getNotice(final boolean requestToServer) {

        Log.d(TAG, "is called. requestToServer:" + requestToServer);
        // Runs synchronously on the caller's thread with CMD_LAN.
        lgLan.getNotice(LGCoreCommand.CMD_LAN, requestToServer);
    }

    //Clears the singleton and releases billing resources.
    @Override
    public void dispose() {

        Log.d(TAG, "is called.");

        // Static cleanup first, then the billing module. Other fields of this object, such as
        // lgLan and the executor, are left as they are.
        staticDispose();

        if (lgInAppBilling != null) {

            lgInAppBilling.dispose();
        }

        Log.d(TAG, "is ended.");
    }

    /**
     * Stops the login state thread, clears the singleton and disposes the shared cache helper.
     * cacheHelper keeps its reference until the next createInstance replaces it.
     */
    private static void staticDispose() {

        LGCoreLoginStateManager.disposeThread();

        LGCore.sInstance = null;

        if (cacheHelper != null) {
            cacheHelper.dispose();
        }
    }

    /**
     * Run when the app comes back. It refreshes the stored activity and locale, drops the LAN
     * activity mark, and if an scc pause was recorded it clears that mark and runs both checks
     * again with CMD_INTERNAL_CHECK.
     */
    @Override
    public void resume(Context context) {

        Log.d(TAG, "is called. isSccPaused:" + isSccPaused + ", context:" + context);
        Log.d(TAG, "------------ isLanActivated:" + isLanActivated +
                ", isBillingActivated:" + isBillingActivated + ", isLoginActivated:" + isLoginActivated);

        setActivityToResourceUtil(context);

        if (isLanActivated) {

            isLanActivated = false;
            Log.d(TAG, "isLanActivated is changed to :" + isLanActivated);
        }

        if (isSccPaused) {

            //check notice and litmus again after coming back
            Log.i(TAG, ">>>>>>>>>>>>>>>> lgLan:" + lgLan + ", lgLitmus:" + lgLitmus);
            isSccPaused = false;

            checkLitmusAndLan(LGCoreCommand.CMD_INTERNAL_CHECK);

            Log.d(TAG, "isSccPaused is changed to :" + isSccPaused);
        }
    }

    /**
     * With doSccPause true, a pause is recorded only when no LAN, billing or login flow is active.
     * With false, the screen state is read and a pause is recorded only when the screen is off.
     * Either way the flag is set on the UI thread, so it may land after this method returns.
     */
    @Override
    public void pause(final Context context, boolean doSccPause) {

        Log.d(TAG, "is called. doSccPause:" + doSccPause + ", context:" + context);

        if (doSccPause) {

            Log.d(TAG, "------------ doSccPause:" + doSccPause);

            if (!isLanActivated &&
                    !isBillingActivated &&
                    !isLoginActivated) {

                LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        isSccPaused = true;
                        Log.d(TAG, "runOnUiThread. scc pause.(home/back key) isSccPaused:" + isSccPaused);
                    }
                });

            } else {
                //Ignore

                Log.d(TAG, "------------ isLanActivated:" + isLanActivated +
                        ", isBillingActivated:" + isBillingActivated +
                        ", isLoginActivated:" + isLoginActivated);
            }

        } else {

            PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = powerManager.isScreenOn();

            if (!isScreenOn) {

                Log.d(TAG, "-------------------isScreenOn:" + isScreenOn);

                LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        isSccPaused = true;
                        Log.d(TAG, "runOnUiThread. scc pause.(power key) isSccPaused:" + isSccPaused);

                    }
                });
            }
        }
    }

    //Requests a purchase through the billing manager.
    @Override
    @CallByExternal
    public void doInAppPurchase(LGInAppBillingModel lgInAppBillingModel) {

        Log.d(TAG, "doPurchase:" + lgInAppBillingModel.toString());

        // Reads the cached login data for the user's mid and the billing gateway address.
        LGLoginData loginData = loadLoginData();
        int size = loginData.serverAddress().BILLINGWSERVER_ADDRESS.length();
        String billingGWUrl;
        // Drops one trailing slash from the address. Example: gw/ becomes gw, gw// becomes gw/,
        // and gw stays as it is.
        if (loginData.serverAddress().BILLINGWSERVER_ADDRESS.endsWith("/")) {
            billingGWUrl = loginData.serverAddress().BILLINGWSERVER_ADDRESS.substring(0, size - 1);

        } else {
            billingGWUrl = loginData.serverAddress().BILLINGWSERVER_ADDRESS;
        }

        // The billing module checks the model. 131153 and 131154 are reported as failures and stop
        // the flow, while any other result, not only STAT_SUCCESS, continues to preparePurchase.
        int checkResult = lgInAppBilling.checkAndSetInputBillingModel(loginData.profile().mid, billingGWUrl, lgInAppBillingModel);
        // if input value is not valid, an error result is sent.
        if (checkResult == LGCoreStatus.STAT_SUCCESS.getCode()) {

            Log.d(TAG, "Input BillingModel is clear.");

        } else if (checkResult == 131153) {

            LGErrorResponse lgErrorResponse = LGErrorResponse.create(131153, "Purchase reservation fail.");

            JSONObject errJson;

            try {
                errJson = new JSONObject(gson.toJson(lgErrorResponse));

            } catch (JSONException e) {

                errJson = new JSONObject();
                e.printStackTrace();
            }

            lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(),
                    LGCoreStatus.STAT_FAILURE.getCode(),
                    errJson,
                    new JSONObject());

            return;

        } else if (checkResult == 131154) {

            LGErrorResponse lgErrorResponse = LGErrorResponse.create(131154, "Invalid input parameter.");

            JSONObject errJson;

            try {
                errJson = new JSONObject(gson.toJson(lgErrorResponse));

            } catch (JSONException e) {

                errJson = new JSONObject();
                e.printStackTrace();
            }

            lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(),
                    LGCoreStatus.STAT_FAILURE.getCode(),
                    errJson,
                    new JSONObject());

            return;
        }

        // Starts the Litmus check; the purchase itself runs only after Litmus and then LAN have
        // cleared it.
        preparePurchase();
    }

    //Reserve a purchase transaction end --------------------------------------

    /* ========================================================================================= *
    * User default info
    * ========================================================================================= */

    @Override
    @CallByExternal
    public MergeData getUserDefaultInfo(final LGUserDefaultInfoModel reqUserDefaultInfo,
                                 final Callback<MergeData> clbk) {
        LGEnsure.logParams(TAG, "getUserDefaultInfo", "reqUserDefaultInfo", reqUserDefaultInfo, "clbk", clbk);
        // Builds one aggregate request, reassigning req with each with* result. Example: a guest
        // with a matching verifyToken sends the txid and verify parts only. Authorization state 1
        // adds both friend lists and, when the properties are true, the ranking and present parts.
        LGAggregateRequest req = new LGAggregateRequest();

        // Service
        req = req.withTxid(reqUserDefaultInfo.txid());
        if(!TextUtils.isEmpty(reqUserDefaultInfo.verifyToken())){
            // The verify part is added only when the caller's token equals the one cached in
            // LoginInfo; on a mismatch both tokens are only logged.
            if(reqUserDefaultInfo.verifyToken().equals(loadLoginData().verifyToken())){
                Log.i(TAG, "=============================Same verifyToken");
                req = req.withVerify();
            } else {
                Log.i(TAG, "======================== verifyToken[0]:" + reqUserDefaultInfo.verifyToken());
                Log.i(TAG, "======================== verifyToken[1]:" + loadLoginData().verifyToken());
            }
        }

        // Social Graph
        if (lgLogin.getAuthAdapterCore().getAuthorizationState() == 1) {
            req = req
                .withFriends(reqUserDefaultInfo.start(), reqUserDefaultInfo.display())
                .withSameChannelFriends(reqUserDefaultInfo.start(), reqUserDefaultInfo.display());

            if ("true".equals(LGCoreUtil.getInstance().getProperty("use.ranking", "false"))) {

                req = req
                    .withRankingMeta()
                    .withRanking(reqUserDefaultInfo.factor(),
                        reqUserDefaultInfo.start(),
                        reqUserDefaultInfo.display())
                    .withMyScore(ImmutableList.of(reqUserDefaultInfo.factor()));
            }

            if ("true".equals(LGCoreUtil.getInstance().getProperty("use.present", "false"))) {

                req = req
                    .withPresentMeta(reqUserDefaultInfo.contentId())
                    .withPresentPendingCount();
            }


        } else {
            // LINE channel APIs provided only in LINE login mode.
            Log.d(TAG, "Guest login doesn't support channel, ranking and present features.");
        }

        try {
            // LGAuth is loaded from the application. If loading or the merge throws, the catch
            // returns empty_instance.
            LGAuth lgauth = LGResourceUtil.getApplication().load(LGAuth.class);
            // The caller's callback is wrapped so that a later raw response reaches it as
            // MergeData.
            Optional<Map<String, Object>> res = lgauth.runMergeRequest(InternalAggregateRequestHelper.txid(req), req, new Callback<Map<String, Object>>() {
                @Override
                public void call(Map<String, Object> raw) {
                    clbk.call(MergeData.create(raw));
                }
            });
            //error check
            if (res.isPresent()) {
                // A present result carrying error code 131584 yields an error instance; any other
                // code becomes normal merge data.
                Log.i(TAG, "[getUserDefaultInfo] res.get().get(error):" + res.get().get("error"));
                InnerResError retErr = (InnerResError)res.get().get("error");
                Log.d(TAG, "[getUserDefaultInfo] retErr:" + retErr.toString());
                if (retErr.code().intValue() == 131584) {
                    MergeData errInstance = MergeData.createErrorInstance(res.get());
                    Log.i(TAG, "[getUserDefaultInfo] errInstance:" + errInstance.toString());
                    return  errInstance;
                }
                return MergeData.create(res.get());
            } else {
                // An absent result yields the shared empty instance.
                return MergeData.empty_instance;
            }
        } catch (Exception e) {
            Log.e(TAG, "LGAuth not saved yet.", e);
            return MergeData.empty_instance;
        }
    }

    /* ========================================================================================= *
     * Server's Aggregation API
    * ========================================================================================= */
    @Override
    @CallByExternal
    public MergeData getAggregatedInfo(final LGAggregateRequest req,
                                 final Callback<MergeData> clbk) {

        LGEnsure.logParams(TAG, "getAggregatedInfo", "LGAggregateRequest", req, "clbk", clbk);
        try {
            // Same flow as the end of getUserDefaultInfo, but with the caller's prebuilt request.
            LGAuth lgauth = LGResourceUtil.getApplication().load(LGAuth.class);
            Optional<Map<String, Object>> res = lgauth.runMergeRequest(InternalAggregateRequestHelper.txid(req), req, new Callback<Map<String, Object>>() {
                @Override
                public void call(Map<String, Object> raw) {
                    clbk.call(MergeData.create(raw));
                }
            });
            if (res.isPresent()) {
                Log.i(TAG, "[checkMerge] res.get().get(error):" + res.get().get("error"));
                InnerResError retErr = (InnerResError) res.get().get("error");
                if (retErr.code().intValue() == 131584) {
                    MergeData errInstance = MergeData.createErrorInstance(res.get());
                    Log.i(TAG, "[checkMerge] errInstance:" + errInstance.toString());
                    return  errInstance;
                }
                return MergeData.create(res.get());
            }else{
                return MergeData.empty_instance;
            }
        } catch (Exception e) {
            Log.e(TAG, "LGAuth not saved yet.", e);
            return MergeData.empty_instance;
        }
    }

    /* ========================================================================================= *
    * Nelo
    * ========================================================================================= */
    @Override
    @CallByExternal
    public void sendNeloLogWithLogLevel(LGNeloModel lgNeloModel){
        LGEnsure.logParams(TAG, "sendNeloLogWithLogLevel", "lgNeloModel", lgNeloModel);
        // Passes the model's fields to LGNelo unchanged.
        LGNelo.sendNeloLogWithLogLevel(lgNeloModel.logLevel(),
                lgNeloModel.errorCode(),
                lgNeloModel.message(),
                lgNeloModel.location(),
                lgNeloModel.stabilityValue());
    }

    /* ========================================================================================= *
    * Channel API - Profile
    * ========================================================================================= */

    @Override
    @CallByExternal
    public Profile getMyProfile(LGChannelAPIListener retListener) {
        Log.d(TAG, "is called. retListener:" + retListener);
        // The result reaches the caller both as the return value and through retListener; the Gson
        // text is used only for the log.
        Profile profile = lgSocialGraph.getMyProfile(retListener);
        String retJson = gson.toJson(profile);
        Log.d(TAG, "return:" + retJson);

        return profile;
    }

    /* ========================================================================================= *
    * Channel API - Friends
    * ========================================================================================= */

    @Override
    @CallByExternal
    public Users getMyFriends(LGGetFriendsRequestModel reqFriends,
                                     LGChannelAPIListener retListener) {

        Log.d(TAG, "is called. retListener:" + retListener + ", reqFriends:" + reqFriends.toString());

        // Same pattern as getMyProfile: a synchronous result plus the listener, with the JSON used
        // only for logging.
        Users users = lgSocialGraph.getMyFriends(reqFriends, retListener);
        String retJson = gson.toJson(users);
        Log.d(TAG, "return:" + retJson);

        return users;
    }

    @Override
    @CallByExternal
    public Users getMyGameFriends(LGGetFriendsRequestModel reqFriends,
                                         LGChannelAPIListener retListener) {

        Log.d(TAG, "is called. retListener:" + retListener + ", reqFriends:" + reqFriends.toString());
        Users users = lgSocialGraph.getMyGameFriends(reqFriends, retListener);
        String retJson = gson.toJson(users);
        Log.d(TAG, "return:" + retJson);
        return users;
    }


    /* ========================================================================================= *
    * Channel API - Send Message
    * ========================================================================================= */

    @Override
    @CallByExternal
    public void sendMessage(LGSendMessageModel reqMessageInfo, LGChannelAPIListener retListener) {

        Log.d(TAG, "is called. retListener:" + retListener + ", reqMessageInfo:" + reqMessageInfo.toString());
        // The outcome reaches the caller only through retListener.
        lgSocialGraph.sendMessage(reqMessageInfo, retListener);
    }


    /* ========================================================================================= *
    * Ranking API
    * ========================================================================================= */

    private <M,T> T extractFromOptional(Class<M> moduleClass, Function<M, Optional<T>> f, T empty) {
        // Loads a module from the application and applies f. An absent Optional and any exception,
        // whether from loading or from f, both yield the supplied empty value; the callers pass
        // fresh empty lists, new models or null.
        try {
            M module = LGResourceUtil.getApplication().load(moduleClass);
            Optional<T> o = f.apply(module);
            if (o.isPresent()) {
                return o.get();
            } else {
                return empty;
            }
        } catch (Exception e) {
            Log.e(TAG, moduleClass + " not saved yet.", e);
            return empty;
        }
    }
    @Override
    @CallByExternal
    public List<Score>  getMyScore(final LGGetScoreModel reqGetScore,
                                        final Callback<List<Score>> callback) {

        LGEnsure.logParams(TAG, "getMyScore", "reqGetScore", reqGetScore, "callback", callback);
        // Returns an empty list when the ranking module is missing or gives no immediate result;
        // the callback carries any later result.
        return extractFromOptional(LGRanking.class, new Function<LGRanking, Optional<List<Score>>>() {
            @Nullable
            @Override
            public Optional<List<Score>> apply(@Nullable LGRanking lgRanking) {
                return lgRanking.getMyScore(reqGetScore.txid(), reqGetScore.listFactor(), callback);
            }
        }, new ArrayList<Score>(0));
    }
    @Override
    @CallByExternal
    public Boolean setMyScore(final LGSetScoreModel reqSetScore, final Callback<Boolean> callback) {

        LGEnsure.logParams(TAG, "setMyScore", "reqSetScore", reqSetScore, "callback", callback);

        // null is the empty value here, so a missing module, an absent result or an exception all
        // make this method return false.
        ParsedResponse<String> pr = extractFromOptional(LGRanking.class, new Function<LGRanking, Optional<ParsedResponse<String>>>() {
            @Nullable
            @Override
            public Optional<ParsedResponse<String>> apply(@Nullable LGRanking lgRanking) {
                return lgRanking.setMyScore(reqSetScore.txid(), reqSetScore.inputScoreWithFactorType(),
                        new Callback<ParsedResponse<String>>() {

                            @Override
                            public void call(ParsedResponse<String> p) {
                                Log.d(TAG, "p- " + p);
                                // The callback is told true only for a non-null response whose
                                // status code equals the Status.SUCCESS code.
                                callback.call(p != null && p.statusCode().longValue() == Status.SUCCESS.getCode());
                            }
                        });
            }
        }, null);
        Log.d(TAG, "pr- " + pr);
        // Example: any other status code returns false, and so does a null pr.
        return pr != null && pr.statusCode().longValue() == Status.SUCCESS.getCode();
    }

    @Override
    @CallByExternal
    public List<ScoreWithId> getRankingScoreList(final LGGetSortedScoreModel reqGetRankingScoreList,
                                                 final Callback<List<ScoreWithId>> callback) {

        LGEnsure.logParams(TAG, "getRankingScoreList", "reqGetRankingScoreList", reqGetRankingScoreList, "callback", callback);

        // Asks for sorted scores of one factor from start for count entries; any failure yields an
        // empty list.
        return extractFromOptional(LGRanking.class, new Function<LGRanking, Optional<List<ScoreWithId>>> () {
            @Nullable
            @Override
            public Optional<List<ScoreWithId>> apply(@Nullable LGRanking lgRanking) {
                return lgRanking.getSortedScores(reqGetRankingScoreList.txid(),
                                                 reqGetRankingScoreList.factor(),
                                                 reqGetRankingScoreList.start(),
                                                 reqGetRankingScoreList.count(),
                                                 callback);
            }
        }, new ArrayList<ScoreWithId>(0));
    }

    @Override
    @CallByExternal
    public List<ScoreWithId> getPrevRankingScoreList(final LGGetSortedScoreModel reqGetRankingScoreList,
                                                 final Callback<List<ScoreWithId>> callback) {

        LGEnsure.logParams(TAG, "getPrevRankingScoreList", "reqGetRankingScoreList", reqGetRankingScoreList, "callback", callback);

        // Same as getRankingScoreList, but asks the module for the previous sorted scores.
        return extractFromOptional(LGRanking.class, new Function<LGRanking, Optional<List<ScoreWithId>>> () {
            @Nullable
            @Override
            public Optional<List<ScoreWithId>> apply(@Nullable LGRanking lgRanking) {
                return lgRanking.getPrevSortedScores(reqGetRankingScoreList.txid(),
                                                 reqGetRankingScoreList.factor(),
                                                 reqGetRankingScoreList.start(),
                                                 reqGetRankingScoreList.count(),
                                                 callback);
            }
        }, new ArrayList<ScoreWithId>(0));
    }

    @Override
    @CallByExternal
    public List<RankingMetaInfo> getRankingMeta(final LGTxidModel reqGetRankingMeta,
                                                final Callback<List<RankingMetaInfo>> callback) {

        LGEnsure.logParams(TAG, "getRankingMeta", "reqGetRankingMeta", reqGetRankingMeta, "callback", callback);
        // Ranking metadata for the txid; a missing module or an absent result gives an empty list.
        return extractFromOptional(LGRanking.class, new Function<LGRanking, Optional<List<RankingMetaInfo>>> () {
            @Nullable
            @Override
            public Optional<List<RankingMetaInfo>> apply(@Nullable LGRanking lgRanking) {
                return lgRanking.getMetadata(reqGetRankingMeta.txid(), callback);
            }
        }, new ArrayList<RankingMetaInfo>(0));
    }

    /* ========================================================================================= *
    * Present API
    * ========================================================================================= */
    @Override
    @CallByExternal
    public PendingCount getPendingCount(final LGTxidModel reqGetPendingCount, final Callback<PendingCount> callback) {

        LGEnsure.logParams(TAG, "getPendingCount", "reqGetPendingCount", reqGetPendingCount, "callback", callback);
        // A new PendingCount is the fallback when the present module is missing or returns nothing
        // immediately.
        return extractFromOptional(LGPresent.class, new Function<LGPresent, Optional<PendingCount>>() {
            @Nullable
            @Override
            public Optional<PendingCount> apply(@Nullable LGPresent lgPresent) {
                return lgPresent.count(reqGetPendingCount.txid(), callback);
            }
        }, new PendingCount());
    }

    @Override
    @CallByExternal
    public PendingList getPendingList(final LGPendingListModel reqGetPendingList,
                                      final Callback<PendingList> callback) {

        LGEnsure.logParams(TAG, "getPendingList", "reqGetPendingList", reqGetPendingList, "callback", callback);
        // Lists pending presents from startIdx for count entries; the fallback is a new empty
        // PendingList.
        return extractFromOptional(LGPresent.class, new Function<LGPresent, Optional<PendingList>>() {
            @Nullable
            @Override
            public Optional<PendingList> apply(@Nullable LGPresent lgPresent) {
                return lgPresent.list(reqGetPendingList.txid(),
                        reqGetPendingList.startIdx(),
                        reqGetPendingList.count(),
                        callback);
            }
        }, new PendingList());
    }

    @Override
    @CallByExternal
    public Boolean sendPresent(final LGSendPresentModel reqSendPresent, final Callback<Boolean> callback) {

        LGEnsure.logParams(TAG, "sendPresent", "reqSendPresent", reqSendPresent, "callback", callback);

        // Same true-only-on-SUCCESS rule as setMyScore, both for the return value and for the
        // callback.
        ParsedResponse<String> pr = extractFromOptional(LGPresent.class, new Function<LGPresent, Optional<ParsedResponse<String>>>() {
            @Nullable
            @Override
            public Optional<ParsedResponse<String>> apply(@Nullable LGPresent lgPresent) {
                return lgPresent.send(reqSendPresent.txid(), reqSendPresent.contentId(), reqSendPresent.toUser(),
                        new Callback<ParsedResponse<String>>() {
                            @Override
                            public void call(ParsedResponse<String> p) {
                                Log.d(TAG, "p- " + p);
                                callback.call(p != null && p.statusCode().longValue() == Status.SUCCESS.getCode());
                            }
                        });
            }
        }, null);
        Log.d(TAG, "pr- " + pr);
        return pr != null && pr.statusCode().longValue() == Status.SUCCESS.getCode();

    }

    @Override
    @CallByExternal
    public Boolean acceptPresent(final LGAcceptPresentModel reqAcceptPresent, final Callback<Boolean> callback) {
        LGEnsure.logParams(TAG, "acceptPresent", "reqAcceptPresent", reqAcceptPresent, "callback", callback);

        // Same rule as sendPresent, keyed by presentId.
        ParsedResponse<String> pr = extractFromOptional(LGPresent.class, new Function<LGPresent, Optional<ParsedResponse<String>>>() {
            @Nullable
            @Override
            public Optional<ParsedResponse<String>> apply(@Nullable LGPresent lgPresent) {
                return lgPresent.accept(reqAcceptPresent.txid(), reqAcceptPresent.presentId(),
                        new Callback<ParsedResponse<String>>() {
                            @Override
                            public void call(ParsedResponse<String> p) {
                                Log.d(TAG, "p- " + p);
                                callback.call(p != null && p.statusCode().longValue() == Status.SUCCESS.getCode());
                            }
                        });
            }
        }, null);
        Log.d(TAG, "pr- " + pr);
        return pr != null && pr.statusCode().longValue() == Status.SUCCESS.getCode();
    }

    // An "empty" source data of a present meta object can arrive as an empty string (a primitive)
    // instead of an empty object.
    Map<String, String> fromMaybeEmptyString(Object in) {

        LGEnsure.logParams(TAG, "fromMaybeEmptyString", "in", in);

        // Any primitive, not only an empty string, maps to an empty map. JsonNull, arrays and null
        // fall to the last branch and also give an empty map.
        if (in instanceof JsonPrimitive) {
            return ImmutableMap.of();
        } else if (in instanceof JsonObject) {
            // Example: the object {"a":"b"} becomes a map with the single entry a to b.
            return gson
                .fromJson(
                    (JsonObject) in,
                    mapStringStringType
                );
        } else {
            Log.e(TAG, "failed to parse Object: " + in);
            return ImmutableMap.of();
        }
    }

    /**
     * Copies the four scalar fields of each entry and converts only sourceData and text. Order and
     * count are kept, and the output list is sized to the input up front.
     */
    private List<PresentMeta<Map<String, String>>> parsePresentMeta(List<PresentMeta<JsonElement>> in) {

        LGEnsure.logParams(TAG, "parsePresentMeta", "in", in);

        List<PresentMeta<Map<String, String>>> out  = new ArrayList<PresentMeta<Map<String, String>>>(in.size());

        for (PresentMeta<JsonElement> m_in : in) {
            PresentMeta<Map<String, String>> m_out = new PresentMeta<Map<String, String>>();

            m_out.setContentId(m_in.getContentId());
            m_out.setSourceType(m_in.getSourceType());
            m_out.setDuplicateMinimumIntervalMinutes(m_in.getDuplicateMinimumIntervalMinutes());
            m_out.setValid(m_in.getValid());

            m_out.setSourceData(fromMaybeEmptyString(m_in.getSourceData()));
            m_out.setText(fromMaybeEmptyString(m_in.getText()));

            out.add(m_out);
        }
        return out;
    }

    @Override
    @CallByExternal
    public List<PresentMeta<Map<String, String>>> getPresentMeta(
        final LGTxidModel reqGetPresentMeta,
        final Callback<List<PresentMeta<Map<String, String>>>> callback) {

        LGEnsure.logParams(TAG, "getPresentMeta", "reqGetPresentMeta", reqGetPresentMeta, "callback", callback);

        return extractFromOptional(LGPresent.class,
            new Function<LGPresent, Optional<List<PresentMeta<Map<String, String>>>>>() {
                @Nullable
                @Override
                public Optional<List<PresentMeta<Map<String, String>>>> apply(
                    @Nullable LGPresent lgPresent) {

                    // Raw metadata is parsed on both paths: the callback parses later results, and
                    // the immediate result is parsed here. An absent result stays absent, and
                    // extractFromOptional turns that into an empty list.
                    Optional<List<PresentMeta<JsonElement>>> resp = lgPresent
                        .metadata(reqGetPresentMeta.txid(), new Callback<List<PresentMeta<JsonElement>>>() {
                            @Override
                            public void call(List<PresentMeta<JsonElement>> unparsed) {
                                callback.call(parsePresentMeta(unparsed));
                            }
                        });
                    return resp.isPresent()
                            ? Optional.of(parsePresentMeta(resp.get()))
                            : Optional.<List<PresentMeta<Map<String, String>>>>absent();
                }
            },
            new ArrayList<PresentMeta<Map<String, String>>>(0)
        );
    }

    /* ========================================================================================= *
    * Push API
    * ========================================================================================= */

    @Override
    @CallByExternal
    public void setClientInfoToPush(final LGPushRegisterModel reqSetClientInfoToPush){

        LGEnsure.logParams(TAG, "setClientInfoToPush", "reqSetClientInfoToPush", reqSetClientInfoToPush);

        // extractFromOptional is used here only to load LGPush and catch exceptions. apply always
        // returns absent, so the null default is discarded.
        extractFromOptional(
            LGPush.class,
            new Function<LGPush, Optional<Void>>() {
                @Nullable
                @Override
                public Optional<Void> apply(@Nullable LGPush lgPush) {
                    // The mid comes from the login module, so this needs initialize to have built
                    // it.
                    lgPush.registerClientInfo(reqSetClientInfoToPush.deviceId(),
                            getLGLogin().getAuthAdapterCore().getMID(),
                            LGCoreConstants.PUSH_TYPE);
                    return Optional.absent();
                }
            },
            null
        );
    }


    /* ========================================================================================= *
    * Billing Reservation api
    * ========================================================================================= */
    @Override
    @CallByExternal
    public HttpReqParams getBillingReservationHttpReqParams(final LGReserveReqModel lgReserveReqModel) {

        LGEnsure.logParams(TAG, "getReservationBodyString",
                "productId", lgReserveReqModel.productId(),
                "currency", lgReserveReqModel.currency(),
                "price", lgReserveReqModel.price(),
                "shopOrderId", lgReserveReqModel.shopOrderId(),
                "modelType", lgReserveReqModel.modelType());

        HttpReqParams reqParams;

        // Three outcomes: authorization state 0 or an empty shopOrderId give a request with
        // nothing set. Otherwise params (always an empty map), headers and entity are filled
        // according to the model type.
        if (getLGLogin().getAuthAdapterCore().getAuthorizationState() == 0) {

            Log.d(TAG, "you should login before purchase");
            reqParams = new HttpReqParams();

        } else if (TextUtils.isEmpty(lgReserveReqModel.shopOrderId())) {

            Log.d(TAG, "shopOrderId is empty.");
            reqParams = new HttpReqParams();

        } else {

            reqParams = new HttpReqParams();

            String entity = "";

            Map<String, String> params = new HashMap<String, String>();

            Map<String, String> headers = null;

            // model type 0: server, 1: client
            if (lgReserveReqModel.modelType().intValue() == 0) {

                // Server type (0) identifies the user by mid and sends no token header.
                String userHash = getLGLogin().getAuthAdapterCore().getMID();
                Log.d(TAG, "server type. userHash:" + userHash);

                // The billing app id is sAppId without its first two characters plus _GG. Example:
                // ABxyz gives xyz_GG, and an app id shorter than two characters makes substring
                // throw.
                LGReservationServerModel lgReservationServerModel =
                        LGReservationServerModel.create(sAppId,
                                userHash,
                                lgReserveReqModel.productId(),
                                LGCoreConstants.countryCode,
                                lgReserveReqModel.currency(),
                                lgReserveReqModel.price(),
                                "GOOGLE",
                                lgReserveReqModel.shopOrderId(),
                                sAppId.substring(2) + "_GG",
                                "Y",
                                LGNetworkUtil.getLocalIpAddress());

                // The model is serialized with Gson and passed through parseBodyStr and
                // makeParamString to form the body that the urlencoded header below declares.
                entity = LGCoreUtil.getInstance()
                                   .makeParamString(
                                           LGCoreUtil.getInstance()
                                                     .parseBodyStr(
                                                             gson.toJson(lgReservationServerModel)));

                headers = ImmutableMap.of("Content-Type", "application/x-www-form-urlencoded");

                Log.d(TAG, "server type. headers:" + headers);
                Log.d(TAG, "server type. entity:" + entity);

            } else if (lgReserveReqModel.modelType().intValue() == 1) {

                // Client type (1) has no user field and sends the game token in X-LGApp-GameToken
                // instead.
                String gameToken = getLGLogin().getAuthAdapterCore().getGameToken();
                Log.d(TAG, "client type. gameToken present:" + !TextUtils.isEmpty(gameToken));

                LGReservationClientModel lgReservationClientModel =
                        LGReservationClientModel.create(sAppId,
                                lgReserveReqModel.productId(),
                                LGCoreConstants.countryCode,
                                lgReserveReqModel.currency(),
                                lgReserveReqModel.price(),
                                "GOOGLE",
                                lgReserveReqModel.shopOrderId(),
                                sAppId.substring(2) + "_GG",
                                "Y",
                                LGNetworkUtil.getLocalIpAddress());

                entity = LGCoreUtil.getInstance()
                        .makeParamString(
                                LGCoreUtil.getInstance()
                                        .parseBodyStr(
                                                gson.toJson(lgReservationClientModel)));

                // ImmutableMap.of rejects null values, so a null game token throws
                // NullPointerException here.
                headers = ImmutableMap.of("Content-Type", "application/x-www-form-urlencoded",
                                          "X-LGApp-GameToken", gameToken);
                Log.d(TAG, "client type. headers:" + headers.keySet());
                Log.d(TAG, "client type. entity:" + entity);
            }

            reqParams.setParams(params);

            // A model type other than 0 or 1 leaves headers null and entity empty, so the request
            // then carries no headers.
            if (headers != null) {
                reqParams.setHeaders(headers);
            } else {
                Log.e(TAG, "could not set headers for billing reservation request");
            }

            reqParams.setEntity(entity);
        }

        return reqParams;
    }

    @Override
    @CallByExternal
    public String getGameToken() {
        Log.d(TAG, "getGameToken");
        // Needs lgLogin; this is the same token source that the client-type reservation header
        // uses.
        return getLGLogin().getAuthAdapterCore().getGameToken();
    }

    /**
     * verify getGameToken with a merge data request.
     *
     * @param clbk will be called when server respond.
     *
     * if somethings wrong, clbk will be called with null value without specific error.
     */
    @Override
    @CallByExternal
    public void doVerify(final Callback<String> clbk) {
        // Sends an aggregate request holding only the verify part, with a fresh txid.
        LGAggregateRequest req = LGAggregateRequest.create().withVerify();
        Log.i(TAG, "======[doVerify]====== req:" + req.toJson().toString());

        try {
            final LGAuth lgauth = LGResourceUtil.getApplication().load(LGAuth.class);
            lgauth.getCore().getMergeData(LGTxid.get(), InternalAggregateRequestHelper.getInternalMap(req), new Predicate<ParsedResponse<Map<String, Object>>>() {
                @Override
                public boolean apply(ParsedResponse<Map<String, Object>> pr) {
                    // Success passes the auth core's game token as read after the response; any
                    // other status passes null. The predicate always returns false.
                    Log.d(TAG, "parsedResponse(doVerify) :" + pr.statusCode() + ", msg:" + pr.statusMessage());
                    if (pr.statusCode().equals(Status.SUCCESS.getCode())) {
                        clbk.call(lgauth.getCore().getGameToken());
                    } else {
                        clbk.call(null);
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            // Loading LGAuth or starting the request failed, so the callback gets null at once on
            // the calling thread.
            Log.e(TAG, "LGAuth not saved yet.", e);
            clbk.call(null);
        }
    }

    public void setUserIdToLitmus(String userId) {

        Log.d(TAG, "is called. userId:" + userId);

        // A null lgLitmus means Litmus was never built; the id is dropped after an error log.
        if (lgLitmus == null) {
            Log.e(TAG, "lgLitmus is null.");
        } else {
            lgLitmus.setUserId(userId);
        }
    }

    public void setUserIdToLan(String userId) {

        Log.d(TAG, "is called. userId:" + userId);

        // A null lgLan means initialize returned before LAN was built; the id is dropped after an
        // error log.
        if (lgLan == null) {
            Log.e(TAG, "lgLan is null.");
        } else {
            lgLan.setLanUserID(userId);
        }
    }

    //Changes the language code used by LAN.
    @Override
    @CallByExternal
    public void setLANLanguageCode(String languageCode) {
        Log.d(TAG, "is called. languageCode:" + languageCode);

        // Same null guard as setUserIdToLan; otherwise the code is passed to LAN as given.
        if (lgLan == null) {
            Log.e(TAG, "lgLan is null.");
        } else {
            lgLan.setLANLanguageCode(languageCode);
        }
    }

    /**
     * result of Market google checkout dialog.
     *
     * @param requestCode to check request is valid or not
     * @param resultCode to check result code is success or not
     * @param data to get result data and purchaseData if any
     */
    @Override
    @CallByExternal
    public void sendBillingResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "is called. requestCode:" + requestCode +
                ", resultCode:" + resultCode +
                ", data:" + data);

        // Hands the activity result to the billing module; without that module it is only logged.
        if (lgInAppBilling == null) {
            Log.e(TAG, "lgInAppBilling is null.");
        } else {

            lgInAppBilling.onActivityResult(requestCode, resultCode, data);
        }
    }

    //Product details (e.g. price) for the given product ids.
    @Override
    @CallByExternal
    public List<LGProductInfoModel> getProductsInfo(List<String> productIds) {
        Log.d(TAG, "check this! productIds:" + productIds);

        List<LGProductInfoModel> list;

        // Null input, an empty list and a missing billing module each give a new empty list rather
        // than null.
        if (productIds == null) {

            Log.e(TAG, "input value is null.");
            list = new ArrayList<>(0);
        } else if (productIds.size() == 0) {

            Log.e(TAG, "input size is 0.");
            list = new ArrayList<>(0);
        } else

        if (lgInAppBilling == null) {

            Log.e(TAG, "lgInAppBilling is null.");
            list = new ArrayList<>(0);

        } else {

            // The list comes straight from the billing module.
            list = lgInAppBilling.getProductDetails(productIds);
        }

        return list;
    }
}
