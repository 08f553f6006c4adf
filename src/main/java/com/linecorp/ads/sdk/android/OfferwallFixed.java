/*
 * An Activity base whose one helper registers a Java object with a WebView, so the loaded page can
 * call that object's methods by name.
 */
package com.linecorp.ads.sdk.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebView;

/**
 * Base Activity of the offer wall: it exposes a Java object to the page's JavaScript.
 */
public class OfferwallFixed extends Activity {

	/**
	 * Exposes jsInterface to the page's JavaScript under jsInterfaceName (the page calls
	 * jsInterfaceName.method(...)). jsSignature named the URL prefix of the old Gingerbread
	 * work-around; addJavascriptInterface works on every supported version, so it is not used.
	 */
	@SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
	public void fixWebViewJSInterface(WebView webview, Object jsInterface, String jsInterfaceName, String jsSignature) {
		// From API 17 on, the page can reach only methods annotated @JavascriptInterface.
		webview.addJavascriptInterface(jsInterface, jsInterfaceName);
	}
}
