/*
 * Wraps one LitmusLine instance to run device and app checks for a caller's core command, and
 * reports each outcome to one LGLitmusListener. checkLitmus drives the sequence: it
 * (re)initializes the engine, runs the integrity and BlueStacks checks, and goes on to the root
 * and cheat checks only when both pass. On a rooted device, outside billing, a consent dialog
 * decides whether the cheat check runs; a detected cheat shows an alert whose confirm button
 * reports it. Pattern updates run on an AsyncTask: blocking during initialization, fire-and-forget
 * after a clean check. The two boolean flags persist across calls on the same instance.
 */
package com.linecorp.lgcore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGLitmusStatus;
import com.linecorp.lgcore.enums.LGNeloDebugLevel;
import com.linecorp.lgcore.listener.LGLitmusListener;
import com.linecorp.lgcore.util.LGNetworkUtil;
import com.linecorp.lgcore.util.LGResourceUtil;
import com.linecorp.mobilesec.litmus.IntegrityCheckError;
import com.linecorp.mobilesec.litmus.LitmusLine;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nullable;

public class LGLitmus {

    private static final String TAG = "LGLitmus";

    /**
     * Receives every status this class produces, sometimes several for one checkLitmus call (for
     * example DETECTED_ROOTING, then AGREE_GETTING_DATA, then CLEAR). It is used without a null
     * check, so the constructor needs a non-null listener.
     */
    private LGLitmusListener lgLitmusListener = null;
    private LitmusLine litmus = null;

    /**
     * Holds whichever dialog was created last by alertAndExit or showAcceptionGettingLog. It is
     * only written here; the click handlers act on the dialog passed to them.
     */
    @Nullable
    private AlertDialog alertDialog = null;

    /**
     * Becomes true when LitmusInit returns 2, or when the blocking pattern update returns 1 or 2.
     * Once true, initialize skips all engine work.
     */
    private boolean isInitialized = false;
    /**
     * Set true on the first clean root or cheat check and never reset afterwards.
     */
    private boolean isFirstInitAndCheckDone = false;

    public LGLitmus(final LGLitmusListener listener) {
        this.litmus = new LitmusLine();
        this.lgLitmusListener = listener;
        this.isInitialized = false;
    }

    /**
     * Initializes lazily and is safe to call repeatedly: it returns the cached flag once
     * initialization has succeeded, and retries on every call until then.
     */
    public boolean initialize() {
        Log.d(TAG, "is called. isInitialized:" + this.isInitialized);

        if (!this.isInitialized) {
            // Defaults to 0, so an exception thrown by LitmusInit falls through to the
            // forced-update path, because 0 is not the accepted value 2.
            int initLitmusResult = 0;
            try {
                Log.d(TAG, "LGResourceUtil.getContext():" + LGResourceUtil.getContext() + ", LGResourceUtil.getActivity():" + LGResourceUtil.getActivity());
                initLitmusResult = this.litmus.LitmusInit(LGResourceUtil.getContext());
            } catch (Exception e) {
                Log.e(TAG, "Litmus init fail." + e.toString());
            }
            Log.i(TAG, "Litmus ver:" + LitmusLine.getVersion() + ", initLitmusResult:" + initLitmusResult);
            // Only 2 counts as a successful init. Any other value, including 0 after an exception,
            // leads to a blocking pattern update instead.
            if (initLitmusResult == 2) {
                LitmusLine.setLogOpt(0xF4L);
                LitmusLine.setFuncLogOpt(0x7FL);
                LitmusLine.setGameVersion(LGResourceUtil.getAppVersion());
                Log.i(TAG, "Litmus init success.");
                this.isInitialized = true;
            } else {
                Log.d(TAG, "Litmus initLitmusResult:" + initLitmusResult);
                Log.d(TAG, "Litmus force pattern update. - Start!!!");
                // Blocks until the update task finishes. It yields -1 when there is no network or
                // the wait is interrupted or fails, so initialization cannot succeed offline along
                // this path.
                int updatePatternResult = asyncUpdateLitmus(true);
                Log.d(TAG, "Litmus force pattern update. - End!!! updatePatternResult:" + updatePatternResult);
                // Unlike the init path, the update path accepts both 1 and 2. Any other result,
                // such as -1 or 0, leaves the class uninitialized.
                if ((updatePatternResult == 2) || (updatePatternResult == 1)) {
                    LitmusLine.setLogOpt(0xF4L);
                    LitmusLine.setFuncLogOpt(0x7FL);
                    LitmusLine.setGameVersion(LGResourceUtil.getAppVersion());
                    Log.i(TAG, "Litmus pattern update(instead of init.) success.");
                    this.isInitialized = true;
                } else {
                    Log.d(TAG, "pattern update fail in initialization phase. updatePatternResult:" + updatePatternResult);
                    // Left false so that the next checkLitmus call tries the whole initialization
                    // again.
                    this.isInitialized = false;
                }
            }
        } else {
            Log.d(TAG, "Already initialized.");
        }
        return this.isInitialized;
    }

    /**
     * Results arrive only through the listener. Some arrive synchronously; others arrive later on
     * the UI thread, from dialog buttons.
     */
    public void checkLitmus(final LGCoreCommand command) {
        Log.d(TAG, "is called. isInitialized:" + this.isInitialized);

        if (this.initialize() != true) {
            Log.d(TAG, "re-init fail again. - Do exit[0] -");
            lgLitmusListener.onResultFromLitmus(command, LGLitmusStatus.LITMUS_INITIALIZATION_FAIL);
        } else {
            Log.i(TAG, "Litmus ver:" + LitmusLine.getVersion() + ", command:" + command.getCode());

            // The integrity and BlueStacks checks both run unconditionally. A modified app on
            // BlueStacks therefore produces two listener reports before the root and cheat checks
            // are skipped.
            boolean resultIntegrity = checkIntegrity(command);
            Log.i(TAG, "Litmus resultIntegrity:" + resultIntegrity);

            boolean resultBlueStack = checkBlueStack(command);
            Log.i(TAG, "Litmus resultBlueStack:" + resultBlueStack);

            if ((resultIntegrity == true) && (resultBlueStack == true)) {
                Log.d(TAG, "Do root/cheat check.");

                checkRootAndCheat(command);
            }
            Log.d(TAG, "is ended.");
        }
    }

    /**
     * Inverts the library's answer: true here means the app is not running on BlueStacks and the
     * checks may continue.
     */
    private boolean checkBlueStack(final LGCoreCommand command) {
        Log.d(TAG, "is called. isInitialized:" + this.isInitialized);

        boolean res = litmus.CheckBlueStacks();
        if (res == true) {
            Log.d(TAG, "Tha app is installed on BlueStacks.");
            Log.d(TAG, "- Do exit[2] -");
            lgLitmusListener.onResultFromLitmus(command, LGLitmusStatus.DETECTED_BLUESTACKS);
            return false;
        }
        Log.d(TAG, "The app is not installed on BlueStacks.");
        return true;
    }

    /**
     * A return of 0 (internal error) or 1 both count as a pass. An IntegrityCheckError reports
     * DETECTED_APP_MODIFICATION. Any other return value yields false without a listener call.
     */
    private boolean checkIntegrity(final LGCoreCommand command) {
        Log.d(TAG, "is called. isInitialized:" + this.isInitialized);

        int res;
        try {
            res = litmus.CheckIntegrity();
            if (res == 0) {
                Log.e(TAG, "Internal Error occurred. But, do check rooting, cheating.");
                return true;
            }
            if (res == 1) {
                Log.d(TAG, "The app is not modified");
                return true;
            }
        } catch (IntegrityCheckError integrityCheckError_e) {
            Log.e(TAG, "Detects the modified application.", integrityCheckError_e);
            Log.d(TAG, "- Do exit[1] -");
            lgLitmusListener.onResultFromLitmus(command, LGLitmusStatus.DETECTED_APP_MODIFICATION);
            return false;
        }

        Log.d(TAG, "is ended.");
        return false;
    }

    /**
     * When the device is rooted, DETECTED_ROOTING is reported first; the cheat check then runs
     * through the consent dialog or, for billing, directly. When it is not rooted, CLEAR is
     * reported without running the cheat check at all. Any exception reports
     * LITMUS_INITIALIZATION_FAIL, possibly after DETECTED_ROOTING was already sent.
     */
    private void checkRootAndCheat(final LGCoreCommand command) {
        Log.d(TAG, "checkRootAndCheat is called");
        try {
            // Rooting
            if (litmus.CheckRoot() == true) {
                Log.d(TAG, "Rooting : detect!!! Show dialog to get the agreement from the user.");

                lgLitmusListener.onResultFromLitmus(command, LGLitmusStatus.DETECTED_ROOTING);

                // Dialog
                if (command != LGCoreCommand.CMD_BILLING) {
                    Log.d(TAG, "Show Dialog!");

                    showAcceptionGettingLog(command, get("litmus.agree.message"));
                } else {
                    Log.d(TAG, "Skip Dialog(Billing) and then check cheat");
                    checkCheat(command);
                }
            } else {
                // On the first clean pass the flag is set, so the following block also runs. A
                // background pattern update therefore starts on every clean pass, including the
                // first.
                if (isFirstInitAndCheckDone == false) {
                    Log.i(TAG, "Your device is clean to login[First][after rooting check]");
                    isFirstInitAndCheckDone = true;
                    Log.d(TAG, "isFirstInitAndCheckDone :" + isFirstInitAndCheckDone);
                }

                if (isFirstInitAndCheckDone == true) {
                    Log.i(TAG, "Your device is clear![after rooting check]");
                    Log.d(TAG, "Do pattern auto-update start!!!");
                    // Fire-and-forget: the returned value is -1 on this path and is ignored.
                    asyncUpdateLitmus(false);
                    Log.d(TAG, "Do pattern auto-update end!!!");
                }
                Log.d(TAG, "send message!"
                        + " command: " + command.getCode()
                        + ", isInitialized:" + isInitialized
                        + ", isFirstInitAndCheckDone:" + isFirstInitAndCheckDone);

                lgLitmusListener.onResultFromLitmus(command, LGLitmusStatus.CLEAR);
            }
        } catch (Exception e) {
            Log.d(TAG, "litmus was null. e:" + e.toString());
            lgLitmusListener.onResultFromLitmus(command, LGLitmusStatus.LITMUS_INITIALIZATION_FAIL);
        }
        Log.d(TAG, "checkRootAndCheat is ended.");
    }

    /**
     * Resolves a string resource by name within the app's own package and returns its id, not its
     * text; the text is loaded only for logging. An unknown name gives id 0, and getString(0) then
     * throws Resources.NotFoundException.
     */
    public int get(String name) {
        Log.i(TAG, "=====================[" + LGResourceUtil.getContext().getPackageName() + "]=====================");
        int id = LGResourceUtil.getContext().getResources().getIdentifier(name, "string", LGResourceUtil.getContext().getPackageName());
        String msg = LGResourceUtil.getContext().getString(id);
        Log.i(TAG, "=====================[" + id + "]=====================");
        Log.i(TAG, "=====================[" + msg + "]=====================");
        return id;
    }

    /**
     * Requires the bundle to carry all three keys as string lists; a missing key makes its loop
     * throw NullPointerException. Example: app "A", package "p", md5 "m" produce "- appName :
     * A\r\n- packageName : p\r\n- md5 : m\r\n".
     */
    private String printLogCheatResult(final Bundle result) {

        Log.d(TAG, "Cheating : detect!!!");
        StringBuffer sb = new StringBuffer();
        for (String appName : (ArrayList<String>) result.get("AppName")) {
            Log.d(TAG, "CHECK_GAMECHEAT appName:" + appName);
            sb.append("- appName : ").append(appName).append("\r\n");
        }
        for (String packageName : (ArrayList<String>) result.get("packageName")) {
            Log.d(TAG, "CHECK_GAMECHEAT packageName:" + packageName);
            sb.append("- packageName : ").append(packageName).append("\r\n");
        }
        for (String md5 : (ArrayList<String>) result.get("MD5")) {
            Log.d(TAG, "CHECK_GAMECHEAT md5:" + md5);
            sb.append("- md5 : ").append(md5).append("\r\n");
        }
        return sb.toString();
    }

    /**
     * A non-null bundle from CheckGameCheat means a cheat was found. This runs on the caller's
     * thread for billing, and on the UI thread when called from the consent dialog.
     */
    private void checkCheat(final LGCoreCommand command) {
        Log.d(TAG, "is called");

        final Bundle result = litmus.CheckGameCheat();

        if (result != null) {
            final String retMessage = printLogCheatResult(result);
            // The formatted detection report goes to Nelo at ERROR level, with a fixed code string
            // and tags.
            LGNelo.sendNeloLogWithLogLevel(LGNeloDebugLevel.ERROR.getCode(), String.valueOf(131184), retMessage, "checkCheat", "Litmus");

            // DETECTED_CHEATING is not reported here; it is reported only once the user presses
            // the alert's confirm button.
            alertAndExit(command, get("litmus.detected.cheating"));
        } else {
            // After successful [initial launch], without rooting and cheats
            if (isFirstInitAndCheckDone == false) {
                Log.d(TAG, "Your device is clean to login[First][after cheating check]");
                isFirstInitAndCheckDone = true;
                Log.d(TAG, "isFirstInitAndCheckDone :" + isFirstInitAndCheckDone);
            }

            // For later successful checks, get latest pattern file from server
            if (isFirstInitAndCheckDone == true) {
                Log.d(TAG, "Your device is clear![after cheating check]");
                Log.d(TAG, "Do pattern auto-update start!!!");
                asyncUpdateLitmus(false);
                Log.d(TAG, "Do pattern auto-update end!!!");
            }

            Log.d(TAG, "send message!"
                    + " command: " + command.getCode()
                    + ", isInitialized:" + isInitialized
                    + ", isFirstInitAndCheckDone:" + isFirstInitAndCheckDone);

            lgLitmusListener.onResultFromLitmus(command, LGLitmusStatus.CLEAR);
        }
        Log.d(TAG, "is ended");
    }

    /**
     * Returns -1 unless the request is synchronous, the network is up and the task completes. The
     * asynchronous branch leaves ret at -1, so callers of the async form always receive -1.
     */
    private int asyncUpdateLitmus(boolean isSyncRequest) {
        Log.d(TAG, "asyncUpdateLitmus is called.");
        int ret = -1;
        if (LGNetworkUtil.isNetworkConnected()) {
            if (isSyncRequest == true) {
                try {
                    // get() blocks the calling thread until doInBackground returns. A result of 0
                    // means LitmusUpdate threw inside the task.
                    ret = new LitmusUpdateClass().execute().get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "isn't initialized. Check pattern update ret:" + ret);
            } else {
                // 추가적인 다운로드는 async 에서 처리한다.
                new LitmusUpdateClass().execute();
                Log.d(TAG, "already initialized. Just do pattern update. ret:" + ret);
            }
        } else { // If no network, there is nothing to do. - nonblocking
            Log.d(TAG, "asyncUpdateLitmus - NETWORK is not avaliable.");
        }
        Log.d(TAG, "asyncUpdateLitmus is ended.");
        return ret;
    }

    /**
     * Description : Alert 메시지 띄우고 확인 버튼 누르면, 치팅 감지 결과를 listener 에 전달
     */
    private void alertAndExit(final LGCoreCommand inputCommand, final int cheatingMsg) {
        // The message arrives as a resource id already resolved by get, and is turned into text
        // only inside the UI runnable.
        Log.d(TAG, "alertAndExit start");

        // Dialogs are built and shown on the UI thread, so this works even when checkCheat runs on
        // a background thread.
        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The alertDialog field is shared with the rooting dialog. Each click handler
                // dismisses its own dialog.
                alertDialog = new AlertDialog.Builder(LGResourceUtil.getActivity())
                        .setTitle("Notification")
                        .setMessage(LGResourceUtil.getActivity().getString(cheatingMsg))
                        .setCancelable(false)
                        .setPositiveButton(get("litmus.confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is dismissed before reporting, so a listener that
                                // closes the app does not leave it showing.
                                dialog.dismiss();
                                Log.d(TAG, "AlertAndExit executed. ");
                                Log.d(TAG, "Cheating app is detected. inputCommand:" + inputCommand.getCode());
                                lgLitmusListener.onResultFromLitmus(inputCommand, LGLitmusStatus.DETECTED_CHEATING);
                            }
                        }).create();

                // Without FLAG_NOT_TOUCH_MODAL, touches outside the dialog don't reach the game
                // behind it.
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                alertDialog.show();
                Log.d(TAG, "alertAndExit end");
            }
        });
    }

    /**
     * The positive button reports AGREE_GETTING_DATA and then runs the cheat check, which reports
     * CLEAR or shows the cheating alert. The negative button dismisses the dialog and reports
     * DISAGREE_GETTING_DATA, and no cheat check follows. Being non-cancelable, the dialog can be
     * left only through these buttons.
     */
    public void showAcceptionGettingLog(final LGCoreCommand inputCommand, final int rootingMsg) {
        Log.d(TAG, "showAcceptionGettingLog start");

        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog_builder = new AlertDialog.Builder(LGResourceUtil.getActivity());
                alertDialog_builder.setMessage(rootingMsg)
                        .setTitle("Rooting Notification")
                        .setCancelable(false)
                        .setPositiveButton(get("litmus.agree.permit"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.d(TAG, "Accepts user agreement! inputCommand:" + inputCommand.getCode());
                                lgLitmusListener.onResultFromLitmus(inputCommand, LGLitmusStatus.AGREE_GETTING_DATA);

                                // Litmus 정보 수집
                                Log.d(TAG, "Check Cheating program!");
                                // Runs on the UI thread, so CheckGameCheat and any resulting Nelo
                                // report also run there.
                                checkCheat(inputCommand);
                            }
                        })
                        .setNegativeButton(get("litmus.agree.refuse"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.d(TAG, "Could not accept user agreement! Ready to start force close. inputCommand:" + inputCommand.getCode());
                                dialog.dismiss();
                                lgLitmusListener.onResultFromLitmus(inputCommand, LGLitmusStatus.DISAGREE_GETTING_DATA);
                            }
                        });
                alertDialog = alertDialog_builder.create();
                alertDialog.show();
                Log.d(TAG, "showAcceptionGettingLog end");
            }
        });
    }

    public void setUserId(final String userId) {
        // TextUtils.isEmpty also treats null as empty, so null and "" both return before the
        // library is called.
        if (TextUtils.isEmpty(userId) == true) {
            Log.d(TAG, "input value is empty.");
            return;
        }

        Log.d(TAG, "setUserId:" + userId);
        LitmusLine.setGameUserID(LGResourceUtil.getContext(), userId);
    }

    /**
     * An AsyncTask instance can be executed only once, which is why asyncUpdateLitmus creates a
     * new one for each update.
     */
    private class LitmusUpdateClass extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // Stays 0 if LitmusUpdate throws; initialize treats 0 as a failed update.
            int result = 0;

            try {
                result = litmus.LitmusUpdate(LGResourceUtil.getContext());
                Log.i(TAG, "[asyncUpdateLitmus] LitmusUpdate[0] return: " + result);
            } catch (Exception e) {
                Log.e(TAG, "[asyncUpdateLitmus]" + e.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.i(TAG, "[asyncUpdateLitmus] LitmusUpdate[1] return: " + result);
        }
    }
}
