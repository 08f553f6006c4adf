package com.linecorp.ads.sdk.android;

import android.webkit.WebViewClient;

/**
 * The offer wall's WebViewClient. On Gingerbread it carried the JavaScript bridge through URLs
 * starting with jsSignature; since OfferwallFixed.fixWebViewJSInterface exposes the object with
 * addJavascriptInterface, it keeps the plain WebViewClient behaviour.
 */
public class GingerbreadWebViewClient extends WebViewClient {
	protected final Object jsInterface;
	protected final String jsInterfaceName;
	protected final String jsSignature;

	public GingerbreadWebViewClient(Object jsInterface, String jsInterfaceName, String jsSignature) {
		this.jsInterface = jsInterface;
		this.jsInterfaceName = jsInterfaceName;
		this.jsSignature = jsSignature;
	}
}
