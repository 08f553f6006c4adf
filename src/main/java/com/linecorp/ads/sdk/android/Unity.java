/*
 * Static entry point that connects the LineAdsSdk singleton with the given keys and user, then
 * opens its offer wall for PubID, in that order.
 */
package com.linecorp.ads.sdk.android;

import android.app.Activity;
import android.content.Context;

public class Unity extends Activity {

	public static void openOfferwall(Context mContext, String SecurityKey, String AppID, String UserID, String PubID) {
		LineAdsSdk publisher = LineAdsSdk.getInstance();
		publisher.requestConnect(mContext, SecurityKey, AppID, UserID);
		publisher.openOfferwall(PubID);
	}
}
