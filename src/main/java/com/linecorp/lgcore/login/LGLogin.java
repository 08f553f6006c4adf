/*
 * Drives sign-in for the game core by wrapping a LoginConfigure and turning each login outcome
 * into onGameStart or onGameRestart calls on the LGCoreListener. login() and leadLineLogin()
 * choose a path from the stored login state: they either launch the welcome or lead-LINE-login
 * activity, or call straight into LoginConfigure. On a successful login the listener starts the
 * push, ranking and present subsystems and writes the token and profile into the shared login data
 * through LGCore.withLoginData. For LINE users it also fetches the full profile on a background
 * task and holds the caller until that fetch has begun. Failures reach the listener as an
 * LGErrorResponse serialized to JSON.
 */
package com.linecorp.lgcore.login;

import android.content.Intent;
import android.os.AsyncTask;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.cache.android.CacheHelper;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Function;
import com.google.gson.Gson;
import com.linecorp.game.present.android.core.PresentModule;
import com.linecorp.game.pushadapter.android.core.PushModule;
import com.linecorp.game.ranking.android.core.RankingModule;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreApplication;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLoginType;
import com.linecorp.lgcore.ext.LGPresent;
import com.linecorp.lgcore.ext.LGPush;
import com.linecorp.lgcore.ext.LGRanking;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGErrorResponse;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.ServerAddress;
import com.linecorp.lgcore.util.LGCoreUtil;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import javax.annotation.Nullable;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.api.ApiRequestFuture;
import jp.line.android.sdk.exception.LineSdkApiError;
import jp.line.android.sdk.exception.LineSdkApiException;
import jp.line.android.sdk.exception.LineSdkApiServerError;
import jp.line.android.sdk.model.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class LGLogin {
    private static final String TAG = "LGLogin";

    /**
     * Forwarded as the "phase" extra to whichever login activity this class launches.
     */
    private final String phase;
    private final LineSdkContext lineSdkContext;
    /**
     * Set during construction by initialize(), so every public method assumes it is non-null.
     */
    @Nullable private LoginConfigure loginConfigure;
    private LGCoreListener lgCoreListener;

    /**
     * Receives every login result from LoginConfigure. login() and leadLineLogin() also call it
     * directly when launching an activity throws; those calls pass a failure state with null
     * encryptedInfo and authAdapterCore, which the failure branch never reads.
     */
    private LoginConfigureListener loginConfigureListener = new LoginConfigureListener() {

        @SuppressWarnings("checkstyle:parametername")
        @Override
        public void onLoginAsyncComplete(
                LGCoreStatus state,
                String statusMessage,
                boolean isLine,
                boolean isLogin,
                int reservedValue,
                String encryptedInfo,
                final AuthAdapterCore authAdapterCore) {

            LGEnsure.logParams(TAG, "loginConfigureListener#onLoginAsyncComplete",
                    "state", state,
                    "statusMessage", statusMessage,
                    "isLine", isLine,
                    "isLogin", isLogin,
                    "reservedValue", reservedValue,
                    "encryptedInfo", encryptedInfo,
                    "authAdapterCore", authAdapterCore);

            // Runs before the state is examined, so any callback with isLogin true marks the login
            // as done, whatever the state.
            if (isLogin) {
                LGCore.getInstance().setLoginDone();
            }

            // reservedValue selects between the lead-LINE-login pair and the plain login pair. For
            // example, leadLineLogin() passes 1 on a launch failure and gets
            // LGCORE_ERROR_LEAD_LINE_LOGIN with CMD_LEAD_LINE_LOGIN; login() passes 0 and gets
            // LGCORE_ERROR_LOGIN with CMD_LOGIN.
            int errCode = (reservedValue == 1) ? LGCoreConstants.ErrorCode.LGCORE_ERROR_LEAD_LINE_LOGIN : LGCoreConstants.ErrorCode.LGCORE_ERROR_LOGIN;
            int coreCmd = (reservedValue == 1) ? LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode() : LGCoreCommand.CMD_LOGIN.getCode();
            JSONObject errJson = null;
            if (state == LGCoreStatus.STAT_FAILURE) {
                Log.e(TAG,"LOGIN STAT_FAILURE!");
                Log.i(TAG, "check coreCmd:"+coreCmd+", errorCode:"+errCode);
                Gson gson = new Gson();
                // The error response goes through Gson and back into org.json, because the
                // listener expects a JSONObject.
                LGErrorResponse lgErrorResponse = LGErrorResponse.create(errCode, statusMessage);
                try {
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                // If that conversion threw, an empty object is sent instead, so onGameRestart
                // never receives a null error.
                if( errJson == null ) {
                    errJson = new JSONObject();
                }
                // Only the failure branch sets the restart flag; a cancel reports onGameRestart
                // without setting it.
                LGCore.setRestart(true);
                lgCoreListener.onGameRestart(coreCmd, LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
            } else if (state == LGCoreStatus.STAT_LOGIN_CANCEL) {
                Log.d(TAG,"LOGIN CANCELED!");
                Log.i(TAG, "check coreCmd:"+coreCmd+", errorCode:"+errCode);
                Gson gson = new Gson();
                LGErrorResponse lgErrorResponse = LGErrorResponse.create(errCode, statusMessage);
                try {
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }

                if( errJson == null ) {
                    errJson = new JSONObject();
                }
                lgCoreListener.onGameRestart(coreCmd, LGCoreStatus.STAT_LOGIN_CANCEL.getCode(), errJson, new JSONObject());

            } else {

                // A non-failure state with isLogin false falls through, and no listener callback
                // fires.
                if(isLogin){
                    // Order matters here: the subsystems read the server address from login data
                    // that is already stored, then the auth and profile are written, and only then
                    // is the profile read back at the next step.
                    initSubsystems(authAdapterCore, LGCore.loadLoginData().serverAddress());
                    insertAuthAndProfileDataToLogindata(isLine, encryptedInfo, authAdapterCore);

                    Profile firstProfile = LGCore.loadLoginData().profile();
                    Log.i(TAG,"========[AFTER LOGIN]=========== profile info:"+firstProfile.toString());
                    // "Expired User" is the marker profile that loadProfile builds when the access
                    // token has expired. That profile carries its numeric error code in pictureUrl
                    // and its message in statusMessage, and both are unpacked into the error
                    // response.
                    if("Expired User".equals(firstProfile.displayName)) {
                        // Logs out before reporting, so the game restarts from a signed-out state.
                        loginConfigure.logout();
                        Gson gson = new Gson();
                        LGErrorResponse lgErrorResponse = LGErrorResponse.create(Integer.parseInt(firstProfile.pictureUrl), firstProfile.statusMessage);
                        try {
                            errJson = new JSONObject(gson.toJson(lgErrorResponse));
                        } catch (JSONException e) {
                            Log.e(TAG, "failed to create error json message", e);
                        }

                        if( errJson == null ) {
                            errJson = new JSONObject();
                        }

                        lgCoreListener.onGameRestart(coreCmd, LGCoreStatus.STAT_UPDATED_LOGIN_INFO.getCode(), errJson, new JSONObject());
                        Log.i(TAG,"=====[AFTER LOGIN]===== sent onGameRestart errJson:"+errJson.toString());
                    } else {
                        // The normal success path hands the freshly updated login data to the
                        // game.
                        lgCoreListener.onGameStart(coreCmd, LGCoreStatus.STAT_SUCCESS.getCode(), LGCore.loadLoginData());
                    }
                }
            }
        }
    };

    /**
     * Fields are assigned before initialize() runs, because the listener that initialize()
     * registers reads lgCoreListener.
     */
    public LGLogin(
            final LineSdkContext lineSdkContext,
            String appId,
            String phase,
            String loglevel,
            int connectionTimeout,
            LGCoreListener lgCoreListener) {

        LGEnsure.logParams(TAG, "new LGLogin",
                "lineSdkContext", lineSdkContext,
                "appId", appId,
                "phase", phase,
                "loglevel", loglevel,
                "connectionTimeout", connectionTimeout,
                "lgCoreListener", lgCoreListener);

        this.lineSdkContext = lineSdkContext;
        this.phase = phase;
        this.lgCoreListener = lgCoreListener;
        initialize(appId, phase, loglevel, connectionTimeout);
    }

    private void initialize(String appId, String phase, String loglevel, int connectionTimeout) {

        LGEnsure.logParams(TAG, "initialize",
                "appId", appId,
                "phase", phase,
                "loglevel", loglevel,
                "connectionTimeout", connectionTimeout);

        loginConfigure = new LoginConfigure(LGResourceUtil.getContext(), lineSdkContext, appId, phase, loglevel, connectionTimeout);
        // The listener is attached before initializeLogin runs, so the configure object has it
        // from the start.
        loginConfigure.setLoginConfigureListener(loginConfigureListener);
        loginConfigure.initializeLogin();
    }

    private int checkPreviousLoginType() {

        Log.d(TAG,"is called.");

        // The state code is passed through unchanged; login() treats 0 as not logged in and
        // leadLineLogin() treats 2 as a guest login.
        int retState = this.loginConfigure.getLoginState();

        Log.d(TAG," returns retState:"+retState);

        return retState;
    }

    /**
     * A first-time user gets the welcome screen. Any other state resumes login directly. A launch
     * failure is reported as a failed login.
     */
    public void login() {

        // 0: not logged in yet
        if( checkPreviousLoginType() == 0 ) {
            try {
                launchWelcomeActivity();
            } catch( Exception e ) {
                e.printStackTrace();
                loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_FAILURE, e.toString(), false, false, 0, null, null);
            }

        } else {
            loginConfigure.login();
        }
    }

    /**
     * Skips the state check and the welcome screen and goes straight to the LINE or guest login
     * that the flag names.
     */
    public void login(boolean isLine) {
        if( isLine ) {
            loginConfigure.lineLogin();
        } else {
            loginConfigure.guestLogin();
        }
    }

    /**
     * The lead-LINE-login screen is only offered to a guest. In any other state the call just logs
     * an error and no listener callback fires.
     */
    public void leadLineLogin() {
        Log.d(TAG,"leadLineLogin is called.");
        // 2: logged in as guest
        if( checkPreviousLoginType() == 2 ) {
            Log.d(TAG,"leadLineLogin with valid login state(GUEST LOGGED).");
            try {
                launchLeadLineLoginActivity();
            } catch( Exception e ) {
                e.printStackTrace();
                loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_FAILURE, e.toString(), true, false, 1, null, null);
            }
        } else {
            Log.e(TAG,"leadLineLogin with invalid login state.");
        }
    }

    /**
     * Signs out whichever login LoginConfigure currently holds; the overload below picks the LINE
     * or guest logout explicitly.
     */
    public void logout() {
        loginConfigure.logout();
    }

    public void logout(boolean isLine) {
        if( isLine ) {
            loginConfigure.lineLogout();
        } else {
            loginConfigure.guestLogout();
        }
    }

    /**
     * The intent is built on the calling thread and started on the UI thread. The result comes
     * back to the host activity under request code LEAD_LINE_LOGIN_VIEW_RET.
     */
    private void launchLeadLineLoginActivity() throws Exception {

        final Intent intent = new Intent(LGResourceUtil.getActivity(), LeadLineLoginViewActivity.class);
        intent.putExtra("phase", this.phase);

        // startActivityForResult must run on the UI thread, while login calls may arrive on other
        // threads.
        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LGResourceUtil.getActivity().startActivityForResult(intent, LGCoreConstants.LEAD_LINE_LOGIN_VIEW_RET);
            }
        });
    }

    /**
     * The welcome activity class is read from configuration rather than fixed in code. Its result
     * returns to the host activity under WELCOME_VIEW_RET.
     */
    private void launchWelcomeActivity() throws Exception {
        // The property must name a loadable Activity class. Otherwise Class.forName throws, and
        // login() reports a failed login.
        String welcomeViewClassStr = LGCoreUtil.getInstance().getProperty("welcome.view.class", "");

        final Intent intent = new Intent(LGResourceUtil.getActivity(), Class.forName(welcomeViewClassStr));
        intent.putExtra("phase", this.phase);

        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LGResourceUtil.getActivity().startActivityForResult(intent, LGCoreConstants.WELCOME_VIEW_RET);
            }
        });
    }

    /**
     * Updates stored login data atomically through withLoginData. If nothing is stored yet, fresh
     * data is created for the current phase. A LINE login stores the account's mid at once and
     * fetches the rest of the profile asynchronously, while a guest login stores a fixed
     * "Guest User" profile at once.
     */
    private void insertAuthAndProfileDataToLogindata(final boolean isLine, final String encryptedInfo, final AuthAdapterCore authAdapterCore) {
        // The function receives the current stored data, possibly null, and whatever it returns
        // becomes the new stored data.
        LGCore.withLoginData(new Function<LGLoginData, LGLoginData>() {
            @Override @Nullable
            public LGLoginData apply(@Nullable LGLoginData maybe_null_loginData) {

                Log.i(TAG,"=====[insertAuthAndProfileDataToLogindata]=====. maybe_null_loginData:"+maybe_null_loginData);
                // A missing record is replaced by an empty one for the current phase, so the
                // update chain below never runs on null.
                LGLoginData loginData = (maybe_null_loginData == null) ? LGLoginData.create(LGCore.getInstance().getsPhase()) : maybe_null_loginData;

                // The login type code stored with the token follows isLine: LINE or GUEST.
                LGLoginData loginData_with_auth = loginData.updateAuth(isLine,
                        authAdapterCore.getAccessToken(), encryptedInfo,
                        isLine ? LGLoginType.LINE.getCode() : LGLoginType.GUEST.getCode())
                        ;

                if( isLine ){
                    Log.i(TAG,"=====[insertAuthAndProfileDataToLogindata]===== DO GET PROFILE");
                    // The LINE account's mid goes in at once, so that the login callback reports
                    // it; the rest of the profile follows from the background load.
                    loginData_with_auth = loginData_with_auth.updateProfile(new Profile(authAdapterCore.getMID(), "", "", ""));
                    // Returns only after the background profile fetch has started, as
                    // startProfileAsyncLoad waits on a semaphore for that point.
                    startProfileAsyncLoad(authAdapterCore);

                    Log.i(TAG,"LOGIN(LINE) SUCCESS loginData.authType:"+loginData.authType());
                } else {
                    Profile guestProfile = new Profile(authAdapterCore.getMID(), "Guest User", "", "");
                    // The guest profile is also written to the lazy profile store, so later reads
                    // there agree with the login data.
                    LGLoginData.LazyProfileLoadHelper.saveProfile(guestProfile);
                    LGLoginData loginData_with_auth_and_profile = loginData_with_auth
                            .updateProfile(guestProfile);
                    Log.d(TAG,"LOGIN(GUEST) SUCCESS loginData.authType:"+loginData.authType());
                    loginData_with_auth = loginData_with_auth_and_profile;
                }

                return loginData_with_auth;
            }
        });
    }

    /**
     * The semaphore starts with one permit and tryAcquire takes it, leaving zero. The acquire
     * below therefore blocks until loadProfile releases inside its withProfile function, so this
     * method returns only once that function has begun.
     */
    private void startProfileAsyncLoad(final AuthAdapterCore authAdapterCore) {
        final Semaphore withprofile_started = new Semaphore(1);
        withprofile_started.tryAcquire();

        new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void ... params) {
                loadProfile(authAdapterCore, withprofile_started);
                return null;
            }
        }.execute();

        try {
            withprofile_started.acquire();
        } catch(InterruptedException e) {
            // If interrupted, the caller goes on without waiting, which the log message warns may
            // leave the profile data inconsistent.
            Log.e(TAG, "semaphore (guarding progression until initial withProfile) is engaged got interrupted. Might result in incoherent profile data", e);
        }
    }

    /**
     * Runs on the AsyncTask thread. It fills the lazy profile store through the cache helper, then
     * copies the result into the login data.
     */
    private void loadProfile(final AuthAdapterCore authAdapterCore, final Semaphore withprofile_started) {

        LGLoginData.LazyProfileLoadHelper.withProfile(new Function<Profile,Profile>() {
            @Override @Nullable
            public Profile apply(@Nullable Profile ignore) {
                // release semaphore, so that the waiting caller can continue
                withprofile_started.release();

                // Fetches the profile from the LINE SDK and converts every outcome into either a
                // Profile or null.
                final Callable<Profile> make_profile = new Callable<Profile>() {
                    @Override @Nullable
                    public Profile call() throws Exception {
                        Log.d(TAG,"ProfileData(fetch)");

                        ApiRequestFuture<Profile> resProfile = LineSdkContextManager.getSdkContext().getApiClient().getMyProfile(null);

                        long startTime = System.currentTimeMillis();
                        // Polls every millisecond until the request finishes or the cache helper's
                        // timeout passes. Once time runs out the status is read as it stands, and
                        // a status that matches no case leads to the null return.
                        while (!resProfile.isDone() && (System.currentTimeMillis() - startTime < LGCore.getCacheHelper().getTimeout())) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        switch (resProfile.getStatus()) {
                            case SUCCESS:
                                Log.d(TAG, "login after get profile." + resProfile.toString());
                                return resProfile.getResponseObject();
                            case CANCELED:
                            case FAILED:
                                Throwable cause = resProfile.getCause();
                                if( cause instanceof LineSdkApiException ) {
                                    LineSdkApiException apiException = (LineSdkApiException)cause;
                                    if(apiException.isAccessTokenExpired()) {
                                        Log.e(TAG, "The access token was already expired.\nShould logout and remove the access token. ["+apiException.httpStatusCode+"]");
                                        Log.e(TAG, "msg:"+apiException.getMessage());
                                        // The access-token-expired case returns a marker profile
                                        // instead of null: "Expired User" as the name, the error
                                        // code as a string in pictureUrl, and the message in
                                        // statusMessage. The login listener later checks for this
                                        // marker.
                                        return new Profile(authAdapterCore.getMID(), "Expired User", String.valueOf(131584), "The access token was already expired.\n You should logout and remove the access token.");
                                    } else {
                                        LineSdkApiError error = apiException.apiError;
                                        int httpStatusCode = apiException.httpStatusCode;
                                        Log.d(TAG, "profile httpStatusCode:"+httpStatusCode);
                                        // The other API errors are only logged; each one falls
                                        // through to the null return below.
                                        switch(error){
                                            case SERVER_ERROR:
                                                LineSdkApiServerError serverError = apiException.serverError;
                                                if( serverError != null ) {
                                                    int statusCode = serverError.statusCode;
                                                    String statusMessage = serverError.statusMessage;
                                                    Log.e(TAG, "The error was returned from a server. statusCode:" + statusCode + ", statusMessage:" + statusMessage);
                                                } else {
                                                    Log.e(TAG, "serverError is empty");
                                                }
                                                break;
                                            case UNKNOWN:
                                                Log.e(TAG, "Unexpected error occurred.");
                                                break;
                                            case NOT_FOUND_ACCESS_TOKEN:
                                                Log.e(TAG, "Access token not found.");
                                                break;
                                            case ILLEGAL_RESPONSE:
                                                Log.e(TAG, "A format of the response was unusual.");
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }

                                break;
                            default:
                                break;
                        }

                        Log.d(TAG, "login after get profile fail.");
                        return null;
                    }
                };

                // Handles a profile that the cache helper delivers later. It stores new_p in the
                // lazy profile store but keeps the old profile when new_p is null.
                CacheHelper.CacheHelperCallback<Profile> clbk = new CacheHelper.CacheHelperCallback<Profile>() {
                    @Override
                    public void call(final Profile new_p) {
                        Log.d(TAG, "clbk is called. new_p:"+new_p);
                        LGLoginData.LazyProfileLoadHelper.withProfile(new Function<Profile,Profile>() {
                            @Override @Nullable
                            public Profile apply(@Nullable Profile old_p) {
                                Log.d(TAG, "withProfile - apply. old_p:"+old_p);
                                return (new_p != null) ? new_p : old_p;
                            }
                        });
                    }
                };

                Profile profile = LGCore.getCacheHelper().callFunction(LGCoreConstants.CacheKeys.GET_MY_PROFILE, Profile.class, make_profile, clbk);
                // A null result from the cache helper becomes an "Unknown User" profile with the
                // account's mid, so the store always gets a non-null profile.
                return (profile != null) ? profile : new Profile(authAdapterCore.getMID(), "Unknown User", "", "");
            }
        });

        // Copies the loaded profile into the login data. The mid always comes from
        // authAdapterCore, while the name, picture and status come from the loaded profile.
        LGCore.withLoginData(new Function<LGLoginData,LGLoginData>() {
            @Override @Nullable
            public LGLoginData apply(@Nullable LGLoginData logindata) {
                Log.i(TAG,"=====[BEFORE GET PROFILE]======= logindata:"+logindata);
                Profile profile = LGLoginData.LazyProfileLoadHelper.loadProfile();
                Log.i(TAG,"=====[AFTER GET PROFILE]=======  profile:"+profile.toString());
                return logindata.updateProfile(new Profile(authAdapterCore.getMID(), profile.displayName, profile.pictureUrl, profile.statusMessage));
            }
        });
    }

    /**
     * Push depends only on its property. Ranking and present also need authorization state 1. Each
     * property must equal "true" exactly, and a missing property counts as "false".
     */
    private void initSubsystems(AuthAdapterCore authAdapterCore, ServerAddress server_address) {

        LGEnsure.logParams(TAG, "initSubsystems",
                "authAdapterCore", authAdapterCore);

        LGCoreApplication app = LGResourceUtil.getApplication();
        LGCore lgc = LGCore.getInstance();

        lgc.setUserIdToLitmus(authAdapterCore.getMID());
        lgc.setUserIdToLan(authAdapterCore.getMID());

        // initialize push-related objects ======================================================== >>
        if("true".equals(LGCoreUtil.getInstance().getProperty("use.push", "false"))) {

            // Each enabled subsystem is built from an extended object graph and saved on the
            // application under its own class, where later lookups can find it.
            LGPush lgpush = app.extendObjectGraph(
                            new LGPush.Module(),
                            new PushModule(server_address.PUSH_SERVER_ADDRESS, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT, app)
            ).daggerGet(LGPush.class);

            Log.d(TAG,"initSubsystems. lgpush created");
            app.save(LGPush.class, lgpush);
        } else {
            Log.d(TAG,"initSubsystes. lgpush is not created.");
        }

        // initialize ranking-related objects ===================================================== >>
        if(authAdapterCore.getAuthorizationState() == 1) {
            // 랭킹, 선물 인스턴스 생성은 인증 성공 이후에 수행

            if ("true".equals(LGCoreUtil.getInstance().getProperty("use.ranking", "false"))) {
                // Ranking gets the account's mid and access token; present gets neither.
                LGRanking lgranking = app.extendObjectGraph(
                                new LGRanking.Module(),
                                new RankingModule(server_address.LGPROXYSERVER_ADDRESS, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT, authAdapterCore.getMID(), authAdapterCore.getAccessToken(), lgc.getAppId(), LGCoreConstants.countryCode, LGCoreConstants.languageCode)
                ).daggerGet(LGRanking.class);

                Log.d(TAG,"initSubsystems. lgranking created");
                app.save(LGRanking.class, lgranking);
            } else {
                Log.d(TAG,"initSubsystems. lgranking is not created");
            }

            // initialize present-related objects ===================================================== >>
            if("true".equals(LGCoreUtil.getInstance().getProperty("use.present", "false"))) {

                LGPresent lgpresent = app.extendObjectGraph(
                                new LGPresent.Module(),
                                new PresentModule(server_address.LGPROXYSERVER_ADDRESS, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT, lgc.getAppId(), LGCoreConstants.countryCode, LGCoreConstants.languageCode)
                ).daggerGet(LGPresent.class);

                Log.d(TAG,"initSubsystems. lgpresent created");
                app.save(LGPresent.class, lgpresent);
            } else {
                Log.d(TAG,"initSubsystems. lgpresent is not created");
            }
        }
    }

    /**
     * Delegates to the LoginConfigure that was built at construction.
     */
    public AuthAdapterCore getAuthAdapterCore() {
        return loginConfigure.getAuthAdapterCore();
    }
}
