package com.linecorp.ads.sdk.android.unity;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.ads.sdk.android.LineAdsSdk;

/**
 * 유니티를 위한 플러그인 클래스
 *
 */
public class Plugin {
	
	/**
	 * 오퍼월 open 가능 여부 체크
	 * @param mActivity
	 * @param securitykey
	 * @param applicationid
	 * @param userid
	 * @param publisherid
	 * @return
	 */
	public static boolean validOfferwall(Activity mActivity, String securitykey, String applicationid, String userid, String publisherid){
		// This runs on the caller's activity and starts no activity, so the result can be returned
		// synchronously.
		LineAdsSdk lineAdsSdk = LineAdsSdk.getInstance();
        lineAdsSdk.requestConnect(mActivity, securitykey, applicationid, userid);
        return lineAdsSdk.validOfferwall(publisherid);
    }

	/**
	 * 오퍼월 시작 메소드
	 * @param mActivity
	 * @param securitykey
	 * @param applicationid
	 * @param userid
	 * @param publisherid
	 */
	public static void openOfferwall(Activity mActivity, String securitykey, String applicationid, String userid, String publisherid){
		// MainActivity is named by string, so renaming or moving it breaks every launcher here,
		// and startActivity then throws ActivityNotFoundException.
		Intent i = new Intent();
		i.setAction(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		i.setClassName(mActivity,"com.linecorp.ads.sdk.android.unity.MainActivity");
		// The operation value selects the branch in MainActivity.onCreate; keys must match the
		// ones it reads.
		i.putExtra("operation","openOfferwall");	
		i.putExtra("securitykey", securitykey);
		i.putExtra("applicationid", applicationid);
		i.putExtra("userid", userid);
		i.putExtra("publisherid", publisherid);
		mActivity.startActivity(i);
    }

	/**
	 * 가로 오퍼월 시작 메소드
	 * @param mActivity
	 * @param securitykey
	 * @param applicationid
	 * @param userid
	 * @param publisherid
	 * @param orientation
	 */
	public static void openOfferwall(Activity mActivity, String securitykey, String applicationid, String userid, String publisherid, String orientation){
		// This overload differs from the one above only in the operation name and the extra
		// orientation value.
		Intent i = new Intent();
		i.setAction(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		i.setClassName(mActivity,"com.linecorp.ads.sdk.android.unity.MainActivity");
		i.putExtra("operation","openOfferwallLandscape");	
		i.putExtra("securitykey", securitykey);
		i.putExtra("applicationid", applicationid);
		i.putExtra("userid", userid);
		i.putExtra("publisherid", publisherid);
		i.putExtra("orientation", orientation);
		mActivity.startActivity(i);
    }

	/**
	 * 인스톨 요청 메소드
	 * @param mActivity
	 * @param securitykey
	 * @param applicationid
	 * @param userid
	 */
	public static void requestInstall(Activity mActivity, String securitykey, String applicationid, String userid){
		// No publisherid is put because MainActivity.requestInstall never uses it.
		Intent i = new Intent();
		i.setAction(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		i.setClassName(mActivity,"com.linecorp.ads.sdk.android.unity.MainActivity");
		i.putExtra("operation","requestInstall");	
		i.putExtra("securitykey", securitykey);
		i.putExtra("applicationid", applicationid);
		i.putExtra("userid", userid);
		mActivity.startActivity(i);
    }

	/**
	 * 사용자 액션 요청 메소드
	 * @param mActivity
	 * @param securitykey
	 * @param applicationid
	 * @param userid
	 * @param action
	 */
	public static void requestAction(Activity mActivity, String securitykey, String applicationid, String userid, String action){
		// The action extra is passed unchanged to the SDK's requestAction.
		Intent i = new Intent();
		i.setAction(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		i.setClassName(mActivity,"com.linecorp.ads.sdk.android.unity.MainActivity");
		i.putExtra("operation","requestAction");	
		i.putExtra("securitykey", securitykey);
		i.putExtra("applicationid", applicationid);
		i.putExtra("userid", userid);
		i.putExtra("action", action);
		mActivity.startActivity(i);
    }
}
