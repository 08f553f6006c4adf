/*
 * Keeps link navigation inside the WebView by loading every clicked URL in the same view and
 * reporting it handled.
 */
package com.linecorp.LGECOLTAC;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClientCustom extends WebViewClient
{
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);
		return true;
	}

}
