/*
 * Sets up and drives the two login paths, LINE and guest, over one shared AuthAdapterCore. The
 * constructor builds that core from the proxy address in the stored login data. initializeLogin
 * then creates the guest and LINE configures, and each one's listener turns its results into
 * onLoginAsyncComplete calls. login, logout and the single-path methods choose their action from
 * the core's authorization state, where 1 is LINE, 2 is guest and any other value means no login,
 * and every logout path resets the core's stored auth info. The order of calls is: construct, set
 * a listener if none was given, call initializeLogin, then log in or out.
 */
package com.linecorp.lgcore.login;

import android.content.Context;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.core.AuthModule;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthListener;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreApplication;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.ext.LGAuth;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.ServerAddress;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.util.Date;

import javax.annotation.Nullable;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.exception.LineSdkLoginError;
import jp.line.android.sdk.exception.LineSdkLoginException;
import jp.line.android.sdk.login.LineLoginFuture;
import jp.line.android.sdk.login.LineLoginFutureListener;

public class LoginConfigure
{
    private static final String TAG = "LoginConfigure";

    /**
     * Context, appId, phase, logLevel and connectionTimeout are handed to GuestConfigure; the
     * AuthModule is built with LGCoreConstants.LGCORE_CONNECTION_TIMEOUT instead of
     * connectionTimeout.
     */
    private final Context context;
    private final LineSdkContext lineSdkContext;
    private final String phase;
    private final String logLevel;
    private final String appId;
    private final int connectionTimeout;

    /**
     * Gets every login and logout result. In each call the third argument is true on LINE paths
     * and false on guest paths, the fourth is true for login and false for logout, and the fifth
     * is -1 except in LINE login results. The first constructor leaves this null, so
     * setLoginConfigureListener must come before any result arrives.
     */
    @Nullable
    private LoginConfigureListener loginConfigureListener;

    @Nullable
    private AuthAdapterCore authAdapterCore;
    @Nullable
    private LineConfigure lineConfigure;
    @Nullable
    private GuestConfigure guestConfigure;

    /**
     * Makes initializeLogin one-shot; the flag is set once both configures have been scheduled or
     * built, not once the guest one exists.
     */
    private boolean isInitializedLogin = false;

    /**
     * Logs its parameters and builds the auth core at once, but sets no listener.
     */
    public LoginConfigure(Context context, LineSdkContext lineSdkContext, String appId, String phase, String logLevel, int connectionTimeout)
    {
        LGEnsure.logParams(TAG, "new LoginConfigure", "context", context, "lineSdkContext", lineSdkContext, "appId", appId, "phase", phase, "logLevel", logLevel, "connectionTimeout", connectionTimeout);

        this.context = context;
        this.lineSdkContext = lineSdkContext;
        this.appId = appId;
        this.phase = phase;
        this.logLevel = logLevel;
        this.connectionTimeout = connectionTimeout;

        initAuthAdapterCore();
    }

    /**
     * Same as the other constructor but with the listener set up front; it does not log its
     * parameters.
     */
    public LoginConfigure(Context context, LineSdkContext lineSdkContext, String appId, String phase, String logLevel, int connectionTimeout, LoginConfigureListener loginConfigureListener) {

        this.context = context;
        this.lineSdkContext = lineSdkContext;
        this.appId = appId;
        this.phase = phase;
        this.logLevel = logLevel;
        this.connectionTimeout = connectionTimeout;
        this.loginConfigureListener = loginConfigureListener;


        initAuthAdapterCore();

    }

    public void setLoginConfigureListener(LoginConfigureListener loginConfigureListener)
    {
        this.loginConfigureListener = loginConfigureListener;
    }

    /**
     * Creates both configures once; later calls do nothing.
     */
    public void initializeLogin()
    {
        if (this.isInitializedLogin == false)
        {
            Log.i(TAG, "[initializeLogin] isInitialized:" + this.isInitializedLogin);

            // runOnUiThread posts the guest setup when called from another thread, so
            // guestConfigure can still be null just after this returns, while lineConfigure is set
            // synchronously below.
            LGResourceUtil.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    initGuestLogin(authAdapterCore);
                }
            });

            initLineSDK(authAdapterCore);

            this.isInitializedLogin = true;

            Log.i(TAG, "[initializeLogin] end");
        }
    }

    /**
     * Builds the AuthAdapterCore through a dependency graph extended with the auth modules, using
     * the proxy server address from the stored login data plus the country and language constants.
     */
    private void initAuthAdapterCore()
    {
        LGEnsure.logParams(TAG, "initAuthAdapterCore");

        LGCoreApplication app = LGResourceUtil.getApplication();

        LGLoginData logindata = LGCore.loadLoginData();

        ServerAddress serverAddress = logindata.serverAddress();
        String proxyServerAddress = serverAddress.LGPROXYSERVER_ADDRESS;

        // 初期化
        LGAuth lgauth = app.extendObjectGraph(new LGAuth.Module(), new AuthModule(proxyServerAddress, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT, context, this.appId, LGCoreConstants.countryCode, LGCoreConstants.languageCode)).daggerGet(LGAuth.class);
        // Saved in the application under its class, so other code can fetch this same LGAuth
        // instance and its core.
        LGResourceUtil.getApplication().save(LGAuth.class, lgauth);

        authAdapterCore = lgauth.getCore();

    }

    /**
     * The guest listener treats state 0 as success; any other state is reported as STAT_FAILURE
     * with the state in brackets, for example state 3 with message "x" gives "Guest Login Fail.
     * [3]x".
     */
    private void initGuestLogin(final AuthAdapterCore authAdapterCore)
    {
        // GuestLoginConfigure
        guestConfigure = new GuestConfigure(this.context, this.appId, this.phase, this.logLevel, this.connectionTimeout, new GuestLoginAuthListener()
        {
            @Override
            public void onAuthAsyncComplete(int state, String statusMessage, GuestAuth authInfo)
            {
                Log.d(TAG, "[GuestLoginAuthListener] onAuthAsyncComplete - state:" + state + ", statusMessage:" + statusMessage + ", authInfo:" + authInfo);
                if(state != 0)
                {
                    loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_FAILURE, "Guest Login Fail. ["+state + "]" + statusMessage, false, true, -1, "", authAdapterCore);
                }
                else
                {
                    Log.d(TAG, "[GuestLoginAuthListener] Login Success -state:" + state);

                    // The guest session is stored in the core first, then the encrypted verify
                    // info for appId is read from that same core for the success callback.
                    authAdapterCore.setAuthInfo(GuestConfigure.parseLineAuthInfo(authInfo));

                    loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Guest Login Success.", false, true, -1, authAdapterCore.getEncryptVerifyInfo(appId), authAdapterCore);
                }
            }
        });

    }

    /**
     * Maps the LINE login future's progress to listener calls: SUCCESS stores the token, CANCELED
     * reports STAT_LOGIN_CANCEL, and anything else reports STAT_FAILURE.
     */
    private void initLineSDK(final AuthAdapterCore authAdapterCore)
    {
        // LineConfigure
        this.lineConfigure = new LineConfigure(this.lineSdkContext.getAuthManager(), new LineLoginFutureListener()
        {
            @Override
            public void loginComplete(LineLoginFuture future)
            {
                switch (future.getProgress())
                {
                    case SUCCESS:
                        Log.d(TAG, "[LoginListener] onSuccess - future:" + future.toString());

                        // isLeadLineLogin is 1 only when the core was in guest state (2) as the
                        // LINE result arrived, and 0 otherwise.
                        int isLeadLineLogin = 0;
                        // 2: guest login
                        if(authAdapterCore.getAuthorizationState() == 2)
                        {
                            Log.d(TAG, "previous login state is guest. Do guestlogout intenally.");
                            // guestLogout fires its own logout callback and resets stored auth
                            // info before the LINE token is stored, so the listener hears the
                            // guest logout before the LINE success.
                            guestLogout();
                            isLeadLineLogin = 1;
                        }

                        // The token's expire value goes to the Date constructor, which reads it as
                        // milliseconds since the epoch.
                        authAdapterCore.setAuthInfo(
                                future.getAccessToken().mid,
                                future.getAccessToken().accessToken,
                                future.getAccessToken().refreshToken,
                                new Date(future.getAccessToken().expire));

                        loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Line Login Success.", true, true, isLeadLineLogin, authAdapterCore.getEncryptVerifyInfo(appId), authAdapterCore);

                        break;

                    case CANCELED:
                        // Cancel
                        Log.d(TAG, "[LoginListener] onCancel");

                        // Even on cancel the guest state stays untouched; it is only reported
                        // through the flag.
                        isLeadLineLogin = 0;
                        if(authAdapterCore.getAuthorizationState() == 2)
                        {
                            Log.d(TAG, "previous login state is guest. checks leadlinelogin.");
                            isLeadLineLogin = 1;
                        }

                        loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_LOGIN_CANCEL, "Line Login cancel.", true, true, isLeadLineLogin, "", authAdapterCore);
                        break;

                    default:
                        // Login failed
                        Log.d(TAG, "[LoginListener] onFail - e : " + future.getCause().toString());

                        isLeadLineLogin = 0;
                        if(authAdapterCore.getAuthorizationState() == 2)
                        {
                            Log.d(TAG, "previous login state is guest. checks leadlinelogin.");
                            isLeadLineLogin = 1;
                        }

                        // The cause's message is the default text, but for a LineSdkLoginException
                        // it is replaced by the error enum's name.
                        String errorMessage = future.getCause().getMessage();

                        Log.e(TAG, "[LoginListener] errorMessage:"+errorMessage);

                        Throwable cause = future.getCause();

                        if (cause instanceof LineSdkLoginException) {
                            LineSdkLoginException loginException = (LineSdkLoginException) cause;
                            LineSdkLoginError error = loginException.error;
                            errorMessage = error.toString();

                            // Each branch only logs; the reported message is already set above.
                            switch (error) {
                                case FAILED_START_LOGIN_ACTIVITY:
                                    Log.d(TAG, "[LoginListener] FAILED_START_LOGIN_ACTIVITY - e : " + error.toString());
                                    break;
                                case FAILED_A2A_LOGIN:
                                    Log.d(TAG, "[LoginListener] FAILED_A2A_LOGIN - e : " + error.toString());
                                    break;
                                case FAILED_WEB_LOGIN:
                                    Log.d(TAG, "[LoginListener] FAILED_WEB_LOGIN - e : " + error.toString());
                                    break;
                                case UNKNOWN:
                                    Log.d(TAG, "[LoginListener] UNKNOWN - e : " + error.toString());
                                    break;

                                default:
                                    break;
                            }

                        } else {
                            Log.d(TAG, "cause:" + (cause != null ? cause.toString() : " is null."));
                        }
                        loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_FAILURE, errorMessage , true, true, isLeadLineLogin, "", authAdapterCore);

                        break;
                }

            }
        });
    }


    /**
     * ログイン
     */
    public void login()
    {
        // Resumes the login that the core records; state 1 restarts LINE login on the UI thread,
        // state 2 repeats guest login, and any other state returns without calling the listener.
        Log.i(TAG, "[login()] is called");

        int authstate = this.authAdapterCore.getAuthorizationState();
        switch (authstate)
        {
            case 1: // LINE login
                Log.i(TAG, "[login()] LINE Login is called");
                LGResourceUtil.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The activity is read again inside the runnable, so whatever is current
                        // when it runs is used.
                        lineConfigure.login(LGResourceUtil.getActivity());
                    }
                });
                break;

            case 2: // guest login
                Log.i(TAG, "[login()] Already Guest Login");
                guestConfigure.login();
                break;

            default:
                Log.i(TAG, "[login()] You should show WelcomeView!");
                break;
        }



        Log.i(TAG, "[login()] is ended");
    }

    /**
     * Logs out of whichever path the state shows and calls the listener once; with no login it
     * sends no callback but still resets stored auth.
     */
    public void logout()
    {
        switch (this.authAdapterCore.getAuthorizationState())
        {
            case 1: // LINE login
                Log.i(TAG, "[logout()] LINE logout.");

                this.lineConfigure.logout();

                this.loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Line Logout success.", true, false, -1, "", authAdapterCore);
                break;

            case 2: // guest login
                Log.i(TAG, "[logout()] Guest logout");

                // guestConfigure.logout returns whether the guest logout worked, and that picks
                // STAT_SUCCESS or STAT_FAILURE.
                if (this.guestConfigure.logout())
                {
                    this.loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Guest Logout success.", false, false, -1, "", authAdapterCore);
                }
                else
                {
                    this.loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_FAILURE, "Guest Logout fail.", false, false, -1, "", authAdapterCore);
                }
                break;

            default:
                break;
        }

        // Runs after every branch, the default one included, so the core always ends without
        // stored auth info.
        this.authAdapterCore.resetStoredAuthInfo();
    }

    /**
     * Unlike login(), this calls the LINE configure on the caller's thread and does not check the
     * current state.
     */
    public void lineLogin()
    {
        Log.i(TAG, "[lineLogin()] LINE Login is called");
        this.lineConfigure.login(LGResourceUtil.getActivity());
    }

    /**
     * A LINE session is ended first, with its logout callback and auth reset, so the guest login
     * starts from a cleared core.
     */
    public void guestLogin()
    {
        // 1: LINE login
        if(this.authAdapterCore.getAuthorizationState() == 1)
        {
            lineLogout();
        }

        Log.i(TAG, "[guestLogin()] Guest Login is called");
        this.guestConfigure.login();
    }

    /**
     * Reports success whatever lineConfigure.logout did, then clears stored auth.
     */
    public void lineLogout()
    {
        Log.i(TAG, "[lineLogout()] Line Logout");
        this.lineConfigure.logout();

        this.loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Line Logout success.", true, false, -1, "", authAdapterCore);

        this.authAdapterCore.resetStoredAuthInfo();
    }

    /**
     * Also called from the LINE success path when a guest session is replaced.
     */
    public void guestLogout()
    {
        Log.i(TAG, "[guestLogin()] Guest Logout");

        if(this.guestConfigure.logout())
        {
            this.loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_SUCCESS, "Guest Logout success.", false, false, -1, "", authAdapterCore);
        }
        else
        {
            this.loginConfigureListener.onLoginAsyncComplete(LGCoreStatus.STAT_FAILURE, "Guest Logout fail.", false, false, -1, "", authAdapterCore);
        }

        this.authAdapterCore.resetStoredAuthInfo();
    }


    /**
     * ログイン状態を返す
     * @return 1:line, 2:guest
     */
    public int getLoginState()
    {
        // Values other than 1 and 2 mean no login, which login() treats as the case with nothing
        // to resume.
        Log.i(TAG, "[getLoginState()] is called");

        int state = this.authAdapterCore.getAuthorizationState();
        Log.i(TAG, "[getLoginState()] state:" + state);
        return state;
    }

    public String getEncryptedInfo()
    {
        // The encrypted verify info for appId comes from whatever auth info the core holds at the
        // time.
        return authAdapterCore.getEncryptVerifyInfo(this.appId);
    }

    public AuthAdapterCore getAuthAdapterCore()
    {
        // The same core that the login paths update, so callers see its auth info change after
        // each callback.
        return authAdapterCore;
    }

}
