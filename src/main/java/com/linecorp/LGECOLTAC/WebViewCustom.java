/*
 * Shows a URL in a full-screen WebView dialog on behalf of an ETM_Activity and reports back to it.
 * The page's file chooser is started through the Activity with HandlerCode.REQUEST_CODE. The
 * pending ValueCallback stays in fileCallback until onActivityResult delivers the choice.
 * Dismissing the dialog posts CLOSE_DIALOG through the Activity's SendMessage.
 */
package com.linecorp.LGECOLTAC;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A full-screen dialog that shows one web page for ETM_Activity. Links stay in the dialog
 * (WebViewClientCustom). Closing it sends CLOSE_DIALOG to the Activity's handler. A file chooser
 * the page opens is answered through onActivityResult, which the Activity passes on.
 */
public class WebViewCustom extends Dialog {

	private final ETM_Activity activity;
	/**
	 * Holds at most one pending chooser callback and is null when none is waiting.
	 */
	private ValueCallback<Uri[]> fileCallback;

	public WebViewCustom(final ETM_Activity activity, String url) {
		super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		this.activity = activity;

		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClientCustom());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
				fileCallback = callback;
				activity.startActivityForResult(params.createIntent(), HandlerCode.REQUEST_CODE);
				// Returning true tells the WebView the chooser is handled here, so the callback
				// must be answered later.
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(url);

		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Sent on every dismissal, whether the user closed the dialog or code did.
				Message msg = new Message();
				msg.what = HandlerCode.CLOSE_DIALOG;
				activity.SendMessage(msg);
			}
		});
	}

	/**
	 * Hands the chooser's result to the page; other results are not the dialog's.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == HandlerCode.REQUEST_CODE && fileCallback != null) {
			fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
			// Cleared after one use because a chooser callback takes one answer. A cancelled
			// chooser gives null from parseResult.
			fileCallback = null;
		}
	}
}
