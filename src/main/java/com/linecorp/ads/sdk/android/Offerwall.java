/*
 * Full-screen activity that shows the offer wall page in a WebView and acts as a JavaScript bridge
 * for that page. onCreate reads url, query, orientation and two debug flags from the launching
 * intent, then POSTs the query to the url. Pages on the same scheme, host and port stay in the
 * WebView, while other links go to the browser. Page scripts call the @JavascriptInterface
 * methods, and answers come back asynchronously through callback, which runs a named JavaScript
 * function on the UI thread. openPlayerView passes the callback names to PlayerView, and
 * onActivityResult later reports the playback outcome with them.
 */
package com.linecorp.ads.sdk.android;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class Offerwall extends OfferwallFixed {
	/**
	 * SDK_DEBUG gates the verbose trace logging and debug gates the exception logging; both are
	 * replaced by intent extras in intentReceiver.
	 */
	public boolean SDK_DEBUG = false;
	public boolean debug = false;
	private WebView webview;
	private ProgressDialog pd;
	private String url;
	private String query;

	/**
	 * The default is overwritten by the intent extra before it is read, so any value other than
	 * "landscape" ends in portrait.
	 */
	private String orientation = "portrait";

	/**
	 * Request code for PlayerView; onActivityResult matches on it, not on the result code.
	 */
	int PLAYER_VIEW_CODE = 1;
	int PLAYER_VIEW_FINISH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which happens later inside
		// openOfferwall.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// Must run before the orientation check and openOfferwall, because it fills orientation,
		// url and query.
		intentReceiver();

		if (orientation.equals("landscape")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		openOfferwall();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void intentReceiver() {
		Util.debug(SDK_DEBUG, "intentReceiver");

		Intent intent = getIntent();

		orientation = intent.getStringExtra("orientation");

		// The url serves two purposes: it is the POST target and also the origin that
		// shouldOverrideUrlLoading compares links against.
		url = intent.getStringExtra("url");
		query = intent.getStringExtra("query");

		debug = intent.getBooleanExtra("debug", false);
		SDK_DEBUG = intent.getBooleanExtra("SDK_DEBUG", false);
	}

	private void openOfferwall() {
		Util.debug(SDK_DEBUG, "openOfferwall");

		try {
			webview = new WebView(this);
			webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

			webview.getSettings().setJavaScriptEnabled(true);
			// Registers this activity with the inherited helper under the name "LAS" and the
			// prefix "_gbjsfix:", the same pair given to the GingerbreadWebViewClient below.
			fixWebViewJSInterface(webview, this, "LAS", "_gbjsfix:");

			webview.getSettings().setDomStorageEnabled(true);

			webview.setWebViewClient(new GingerbreadWebViewClient(this,
					"LAS", "_gbjsfix:") {
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

					setProgressBarIndeterminateVisibility(true);
					// The dialog is shown on every page start and dismissed in onPageFinished, so
					// each navigation inside the wall shows the spinner.
					pd.show();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					setProgressBarIndeterminateVisibility(false);
					pd.dismiss();
				}

				/**
				 * Only pages of the offer wall's own server stay here with the JavaScript bridge;
				 * a link or redirect to any other site opens in the browser.
				 */
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Uri page = Uri.parse(url);
					Uri wall = Uri.parse(Offerwall.this.url);
					if (String.valueOf(page.getScheme()).equals(wall.getScheme())
							&& String.valueOf(page.getHost()).equals(wall.getHost())
							&& page.getPort() == wall.getPort()) {
						return false;
					}
					openBrowser(url);
					return true;
				}

				public void onReceivedHttpAuthRequest(WebView view,
						HttpAuthHandler handler, String host, String realm) {
					// Requests for HTTP authentication are refused instead of prompting, so such
					// pages fail to load.
					handler.cancel();
				}
			});

			Util.debug(SDK_DEBUG, "url=" + url);
			Util.debug(SDK_DEBUG, "query=" + query);
			// The query becomes the raw POST body, encoded with the platform default charset.
			webview.postUrl(url, query.getBytes());

			setContentView(webview);
		} catch (Exception e) {
			// When setup fails, it is only logged and no content view is set.
			Util.debug(debug, "Webview Exception");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Util.debug(SDK_DEBUG, "onActivityResult");

		// A cancelled player view may come back without data.
		Bundle extras = data == null ? null : data.getExtras();

		// Only results from PlayerView that carry operation "playerview" are handled. For example,
		// result "true" calls successCallback('true'), and anything else calls errorCallback with
		// that value.
		if (requestCode == PLAYER_VIEW_CODE && extras != null && "playerview".equals(extras.getString("operation"))) {
			Util.debug(SDK_DEBUG, "playerview result=" + extras.getString("result"));

			if (extras.getString("result").equals("true")) {
				callback(extras.getString("successCallback"), extras.getString("result"));
			} else {
				callback(extras.getString("errorCallback"), extras.getString("result"));
			}
		}
	}

	@JavascriptInterface
	public void openBrowser(String url) {
		Util.debug(SDK_DEBUG, "openBrowser");

		// Empty or unset urls are ignored, so no intent is started.
		if (Util.isSet(url)) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
	}

	@JavascriptInterface
	public void closeOfferwall(String str) {
		Util.debug(SDK_DEBUG, "closeOfferwall");

		finish();
	}

	@JavascriptInterface
	public void setOrientation() {
		// Always forces portrait, whatever orientation the intent asked for.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@JavascriptInterface
	public void echo(String str, String successCallback, String errorCallback) {
		Util.debug(SDK_DEBUG, "echo");

		// Echoes the string back unchanged: a non-empty string goes to successCallback, and an
		// empty one goes to errorCallback.
		if (!Util.isEmpty(str)) {
			callback(successCallback, str);
		} else {
			callback(errorCallback, str);
		}
	}

	@JavascriptInterface
	public void openPlayerView(String url, String successCallback, String errorCallback) {
		Util.debug(SDK_DEBUG, "openPlayerView");

		Intent intent = new Intent(this, PlayerView.class);
		intent.putExtra("url", url);
		intent.putExtra("successCallback", successCallback);
		intent.putExtra("errorCallback", errorCallback);
		intent.putExtra("debug", debug);
		intent.putExtra("SDK_DEBUG", SDK_DEBUG);

		startActivityForResult(intent, PLAYER_VIEW_CODE);
	}

	/**
	 * packageStr is a JSON array of package names. For example, ["a.b","c.d"] with only a.b
	 * installed yields {"a.b":"true","c.d":"false"}, with string values. Duplicates collapse to
	 * one key, and an empty array yields "{}", which still counts as success.
	 */
	@JavascriptInterface
	public void getInstallStatus(String packageStr, String successCallback, String errorCallback) {
		Util.debug(SDK_DEBUG, "getInstallStatus");

		String installStatus = null;
		Map<String, String> installMap = new HashMap<String, String>();

		try {
			JSONArray jsonarray = new JSONArray(packageStr);

			PackageManager pm = getPackageManager();
			String appPackageName;
			for (int i = 0; i < jsonarray.length(); i++) {
				appPackageName = jsonarray.get(i).toString();

				// getApplicationInfo throws NameNotFoundException for packages not installed, so
				// the exception itself marks the "false" case.
				try {
					pm.getApplicationInfo(appPackageName,
							PackageManager.GET_META_DATA);

					installMap.put(appPackageName, "true");
				} catch (NameNotFoundException e) {
					installMap.put(appPackageName, "false");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Util.debug(debug, "JSON Exception");
			// Malformed input reaches errorCallback with null, which callback renders as the text
			// 'null'.
			callback(errorCallback, installStatus);
			return;
		}

		try {
			JSONObject installStatusJson = new JSONObject();

			Set<String> key = installMap.keySet();

			for (Iterator<String> it = key.iterator(); it.hasNext();) {
				String k = it.next();
				String v = installMap.get(k);
				installStatusJson.put(k, v);
			}

			installStatus = installStatusJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			Util.debug(debug, "JSON Exception");
		}

		if (!Util.isEmpty(installStatus)) {
			callback(successCallback, installStatus);
		} else {
			callback(errorCallback, installStatus);
		}
	}

	/**
	 * Same input and output shape as getInstallStatus, but a package counts as "true" when it is
	 * the package of a base intent component among up to 100 recent tasks.
	 */
	@JavascriptInterface
	public void getLaunchStatus(String packageStr, String successCallback, String errorCallback) {
		Util.debug(SDK_DEBUG, "getLaunchStatus");

		Map<String, String> isRunningMap = new HashMap<String, String>();
		String launchStatus = "";

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List< ActivityManager.RecentTaskInfo > recentTaskList = am.getRecentTasks(100, 1);
		Util.debug(SDK_DEBUG, String.format("recentTaskList=%s", String.valueOf(recentTaskList.size())));

		try {
			JSONArray jsonarray = new JSONArray(packageStr);

			String jsonPackageName;
			for (int i = 0; i < jsonarray.length(); i++) {
				jsonPackageName = jsonarray.get(i).toString();
				Util.debug(SDK_DEBUG, String.format("jsonPackageName=%s", jsonPackageName));

				for (int n = 0; n < recentTaskList.size(); n++) {
					ActivityManager.RecentTaskInfo recentInfo = recentTaskList.get(n);
					Intent baseIntent = recentInfo.baseIntent;
					ComponentName componentName = baseIntent.getComponent();
					String taskPackageName = componentName.getPackageName();
					Util.debug(SDK_DEBUG, String.format("getPackageName=%s", taskPackageName));

					if (jsonPackageName.equals(taskPackageName)) {
						Util.debug(SDK_DEBUG, String.format("{%s:true}", taskPackageName));
						isRunningMap.put(jsonPackageName, "true");
						// Stops scanning tasks at the first match. Packages never matched get
						// "false" after the inner loop, so every requested name gets a key.
						break;
					} else {
						Util.debug(SDK_DEBUG, String.format("{%s:false}", taskPackageName));
					}
				}

				if (!isRunningMap.containsKey(jsonPackageName)) {
					isRunningMap.put(jsonPackageName, "false");
				}
			}
		} catch (JSONException e) {
			Util.debug(debug, "JSON Exception");
			// Unlike getInstallStatus, a parse failure here sends an empty string to
			// errorCallback.
			callback(errorCallback, launchStatus);
			return;
		}

		try {
			JSONObject launchStatusJson = new JSONObject();

			Set<String> key = isRunningMap.keySet();

			for (Iterator<String> it = key.iterator(); it.hasNext();) {
				String k = it.next();
				String v = isRunningMap.get(k);
				launchStatusJson.put(k, v);
			}

			launchStatus = launchStatusJson.toString();
		} catch (JSONException e) {
			Util.debug(debug, "JSON Exception");
		}

		if (!Util.isEmpty(launchStatus)) {
			callback(successCallback, launchStatus);
		} else {
			callback(errorCallback, launchStatus);
		}
	}

	@JavascriptInterface
	public void request(String str) {
		Util.debug(SDK_DEBUG, String.format("request str=%s", str));

		// Calls the page function named by str with the literal argument "callback".
		callback(str, "callback");
	}
	
	/**
	 * Builds "javascript:name('value');". For example, result it's becomes
	 * javascript:cb('it\'s');. A null result is formatted as the text null, and the function name
	 * is inserted unescaped.
	 */
	public void callback(final String callback, final String result) {
		Util.debug(SDK_DEBUG, String.format("callback callback=%s result=%s", callback, result));

		// escape the value so it stays inside the single-quoted JavaScript string
		final String escaped = result == null ? null : result.replace("\\", "\\\\")
				.replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");

		// Bridge methods are called off the UI thread, and WebView.loadUrl must run on it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webview.loadUrl(String.format("javascript:%s('%s');", callback, escaped));
			}
		});
	}

	/**
	 * Stores value of "key" into the "LAS_STORAGE" SharedPreferences.
	 */
	@JavascriptInterface
	public void setLocalStorage(String key, String value) {
		// Values persist across launches, unlike the page's own storage.
		Util.setOnePref(this, "LAS_STORAGE", key, value);
	}

	/**
	 * Obtains the value of "key" from the "LAS_STORAGE" SharedPreferences and
	 * passes it to the given JavaScript callback.
	 */
	@JavascriptInterface
	public void getLocalStorage(String key, String callback) {
		String result = Util.getOnePref(this, "LAS_STORAGE", key);

		Util.debug(SDK_DEBUG, String.format("getLocalStorage result=%s", result));

		// A missing key reaches the page as whatever getOnePref returns, passed through the same
		// escaping.
		callback(callback, result);
	}

	@JavascriptInterface
	public void log(String str) {
		// Forwards page log messages to the SDK trace log, and only when SDK_DEBUG is on.
		Util.debug(SDK_DEBUG, String.format("wbview console.log %s", str));
	}
}
