/*
 * Keeps the constructor signature that callers use while acting as a plain WebViewClient; the
 * three arguments are never stored.
 */
package com.linecorp.ads.sdk.android;

import android.webkit.WebViewClient;

/**
 * The offer wall's WebViewClient. On Gingerbread it carried the JavaScript bridge through URLs
 * starting with jsSignature; since OfferwallFixed.fixWebViewJSInterface exposes the object with
 * addJavascriptInterface, it keeps the plain WebViewClient behaviour and ignores its arguments.
 */
public class GingerbreadWebViewClient extends WebViewClient {

	public GingerbreadWebViewClient(Object jsInterface, String jsInterfaceName, String jsSignature) {
	}
}
