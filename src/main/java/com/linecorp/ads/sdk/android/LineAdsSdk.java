/*
 * Holds the ad credentials set by requestConnect and turns each call into a form query for the ad
 * server. query builds securitykey, applicationid, userid and one call-specific pair. post sends
 * that query from a new thread and blocks the caller until the answer arrives. openOfferwall
 * instead hands the URL and an encoded query to the Offerwall Activity. requestConnect must run
 * first: before it, context is null and every other call throws.
 */
package com.linecorp.ads.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Entry of the ads SDK (one instance). requestConnect keeps the context and the credentials that
 * the later calls use. The ad server's address is the manifest meta-data
 * "com.linecorp.ads.sdk.ServerUrl"; the SDK posts form data to its paths /valid, /install and
 * /action, and the offer wall is the page at /offerwall.
 */
public class LineAdsSdk {
	private static final String SERVER_URL_KEY = "com.linecorp.ads.sdk.ServerUrl";

	private static LineAdsSdk instance;

	private Context context;
	private String securityKey;
	private String appId;
	private String userId;

	public static synchronized LineAdsSdk getInstance() {
		if (instance == null) {
			instance = new LineAdsSdk();
		}
		return instance;
	}

	public void requestConnect(Context context, String securityKey, String appId, String userId) {
		this.context = context;
		this.securityKey = securityKey;
		this.appId = appId;
		this.userId = userId;
	}

	/**
	 * Asks the ad server whether the offer wall of this publisher can open; false when the server
	 * cannot be reached or says no.
	 */
	public boolean validOfferwall(String pubId) {
		String answer = post("/valid", query(false, "publisherid", pubId));
		try {
			// Any reply that is not a JSON object, or lacks a true "valid", counts as no.
			return answer != null && new JSONObject(answer).optBoolean("valid");
		} catch (Exception e) {
			return false;
		}
	}

	public void openOfferwall(String pubId) {
		openOfferwall(pubId, "portrait");
	}

	/** Starts the offer wall for the publisher; orientation "landscape" or else portrait. */
	public void openOfferwall(String pubId, String orientation) {
		Intent intent = new Intent(context, Offerwall.class);
		intent.putExtra("url", serverUrl() + "/offerwall");
		// Only the offer wall query is URL-encoded; the posted queries pass values as they are.
		intent.putExtra("query", query(true, "publisherid", pubId));
		intent.putExtra("orientation", Util.isSet(orientation) ? orientation : "portrait");
		// Starting an Activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Reports this app's install to the ad server. */
	public void requestInstall() {
		post("/install", query(false, "packagename", context.getPackageName()));
	}

	/** Reports a user action to the ad server. */
	public void requestAction(String action) {
		post("/action", query(false, "action", action));
	}

	/** The credentials and one more pair, as a=b&c=d (values URL-encoded when asked). */
	private String query(boolean encode, String key, String value) {
		// Keys and values alternate in one array, so the loop steps by two. For example,
		// query(false, "action", "buy") gives securitykey=K&applicationid=A&userid=U&action=buy. A
		// null value appears as the text null in both modes.
		String[] kv = {"securitykey", securityKey, "applicationid", appId, "userid", userId, key, value};
		StringBuilder q = new StringBuilder();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				q.append(i == 0 ? "" : "&").append(kv[i]).append('=')
						.append(encode ? URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8") : kv[i + 1]);
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch does not run in practice.
			throw new IllegalStateException(e);
		}
		return q.toString();
	}

	private String serverUrl() {
		try {
			// The server URL is read from the manifest on every call. If the application has no
			// meta-data at all, metaData is null and this throws.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(SERVER_URL_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Posts on a worker thread (the network may not be used on the main thread) and waits for the
	 * answer; null when the request failed.
	 */
	private String post(String path, final String q) {
		final String url = serverUrl() + path;
		// A one-element array lets the worker thread hand back its answer, and join makes that
		// write visible here.
		final String[] answer = new String[1];
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				answer[0] = new SyncTaskThread().excute(url, q);
			}
		});
		t.start();
		try {
			// An interrupt ends the wait early and restores the flag; the answer may then still be
			// null.
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return answer[0];
	}
}
