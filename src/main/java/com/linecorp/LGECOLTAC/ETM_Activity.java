/*
 * Unity host activity that runs native requests on a main-thread handler: a caller builds a
 * Message with a HandlerCode and passes it to SendMessage, which opens the store page, a web
 * dialog or a banner activity. Activity results go first to the billing manager, then to any open
 * WebViewCustom dialog, then by result code to Unity objects. It also exposes clipboard text and
 * locale queries to scripts.
 */
package com.linecorp.LGECOLTAC;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.webkit.CookieSyncManager;

import com.linecorp.common.android.growthy.GrowthyManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.YD.AD.ydadview.WebviewLauncher;

public class ETM_Activity extends UnityPlayerActivity {

	// ClipBoard
	ClipboardManager clipboard = null;

	/**
	 * Returns an empty string when the clipboard holds no text; clipboard stays null until
	 * onCreate sets it.
	 */
	public String GetStringfromClipboard() {
		return clipboard.hasText() ? clipboard.getText().toString() : "";
	}

	public void SetStringFromClipboard(String s) {

		clipboard.setText(s);
	}

	/**
	 * The open web dialog, or null; it receives activity results until CLOSE_DIALOG clears it.
	 */
	private WebViewCustom mDlg;

	// Constants
	private final String LOG_TAG = "UNITY_GCM_TEST";
	private final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	private final String FBM_ID = "YOUR_FACEBOOK_APP_ID";

	// 어느 Activity에서든 접근 가능하도록 별도의 Handler으로 처리한다.
	private Handler mHandler;

	private static final String TAG = "ETM";
	private static final boolean IS_TEST_MODE = false;
	private static boolean isFirstResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("DiCE >> onCreate");

		super.onCreate(savedInstanceState);

		CookieSyncManager.createInstance(this);
		
		// Stores this activity in YDHelper.etm.
		YDHelper.etm = this;

		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		StartUpCPI();
		// The no-argument Handler uses the looper of onCreate's thread, the main thread;
		// SendMessage fails before onCreate assigns it.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HandlerCode.OPENMARKET:
					OpenMarket();
					break;

				case HandlerCode.OPENWEB:
					// msg.obj must hold a String, which is passed to the dialog.
					mDlg = new WebViewCustom(ETM_Activity.this, (String) msg.obj);
					mDlg.show();
					break;

				case HandlerCode.START_BANNER_TYPE1:
					StartBanner_Type1();
					break;

				case HandlerCode.START_BANNER_TYPE2:
					StartBanner_Type2();
					break;

				case HandlerCode.START_BANNER_EXIT:
					StartBanner_ForResult("exit");
					break;

				case HandlerCode.UPDATE_BANNER:
					StartBanner_ForResult("update");
					break;

				// Drops the dialog reference and notifies Unity's NativeManager.
				case HandlerCode.CLOSE_DIALOG:
					mDlg = null;
					UnityPlayer.UnitySendMessage("NativeManager", "CloseDialog",
							"");
					break;
				}
			}
		};

		// The launch intent's data URI, which may be null, is handed to GrowthyManager.
		Uri launchUri = getIntent().getData();
		GrowthyManager.saveLaunchUri(getApplicationContext(), launchUri);

		System.out.println("DiCE >> onCreate end");
	}

	private void OpenMarket() {

		String target = "market://details?id=" + getPackageName();
		Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
		marketLaunch.setData(Uri.parse(target));
		startActivity(marketLaunch);

	}

	// Send message with handler
	public void SendMessage(Message msg) {
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Billing receives every result, whatever its request code.
		if (BillingManager.getInstance() != null)
			BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data);

		if (mDlg != null) {
			mDlg.onActivityResult(requestCode, resultCode, data);
		}

		// Only the result code picks the Unity notification or store launch, whatever request
		// produced it.
		if (resultCode == HandlerCode.EXIT_CODE) 
		{
			UnityPlayer.UnitySendMessage("villiage", "OnExit", "");
		}
		
		else if (resultCode == HandlerCode.EXIT_CANCEL_CODE) 
		{
			UnityPlayer.UnitySendMessage("villiage", "ClosedExitPopup", "");
		} 
		else if (resultCode == HandlerCode.EXIT_CODE_BY_UPDATE) 
		{
			UnityPlayer.UnitySendMessage("introManager", "OnExitByUpdateBanner", "");
		} 

		else if (resultCode == HandlerCode.GO_MARKET_BY_UPDATE) 
		{
			OpenMarket();
		}

	}

	@Override
	protected void onResume() {
		System.out.println("DiCE >> onResume");
		super.onResume();

		if (isFirstResume) {
			isFirstResume = false;
		}

		System.out.println("DiCE >> onResume end");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void StartUpCPI() {
	}

	public void RunActionCPI(String input) {
	}

	private void StartBanner_Type1() {

		Intent ie = new Intent(this, WebviewLauncher.class);
		ie.putExtra("gameid", "etm");
		ie.putExtra("type", "type1");
		startActivity(ie);

	}

	private void StartBanner_Type2() {
		Intent ie = new Intent(this, WebviewLauncher.class);
		ie.putExtra("gameid", "etm");
		ie.putExtra("type", "type2");
		ie.putExtra("market", "gp");
		startActivity(ie);
	}

	/**
	 * Used for the exit and update banners, whose outcomes come back through onActivityResult.
	 */
	private void StartBanner_ForResult(String type) {
		Intent ie = new Intent(this, WebviewLauncher.class);
		ie.putExtra("gameid", "etm");
		ie.putExtra("type", type);
		startActivityForResult(ie, HandlerCode.REQUEST_CODE);
	}

	/**
	 * Returns only the country part of the locale, e.g. KR for ko_KR.
	 */
	String GetLocale() {

		return this.getResources().getConfiguration().locale.getCountry();
	}

	String GetLanguage() {
		return this.getResources().getConfiguration().locale.getLanguage();
	}

}
