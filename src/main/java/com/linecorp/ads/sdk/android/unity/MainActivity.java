/*
 * Receives an intent whose "operation" extra picks one LineAdsSdk call and whose other extras
 * supply the values for it. onCreate copies every extra into the fields and dispatches to the
 * matching method. Each of those methods connects the LineAdsSdk singleton with the security key,
 * application id and user id, makes one SDK call, then finishes the activity. validOfferwall is
 * not reached from onCreate and takes its values as parameters instead of the fields.
 */
package com.linecorp.ads.sdk.android.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.linecorp.ads.sdk.android.LineAdsSdk;

/**
 * 유니티 플러그인을 위한 메인 엑티비티
 *
 */
public class MainActivity extends Activity{
	
	/**
	 * 실행 모드
	 */
	String operation;
	/**
	 * Any extra absent from the launching intent leaves its field null. Orientation is read only
	 * by the landscape offerwall, and action only by requestAction.
	 */
	String securitykey;
	String applicationid;
	String userid;
	String publisherid;
	String orientation;
	String action;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//엑티비티 full screen 모드
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//타이틀바 지우기
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = this.getIntent();
		operation = intent.getStringExtra("operation");
		securitykey = intent.getStringExtra("securitykey");
		applicationid = intent.getStringExtra("applicationid");
		userid = intent.getStringExtra("userid");
		publisherid = intent.getStringExtra("publisherid");
		orientation = intent.getStringExtra("orientation");
		action = intent.getStringExtra("action");
		//operation에 따라 각 매소드 실행 
		if (operation.equals("openOfferwall")) {
			openOfferwall();
		}else if (operation.equals("openOfferwallLandscape")) {
			openOfferwallLandscape();
		}else if (operation.equals("requestInstall")) {
			requestInstall();
		}else if (operation.equals("requestAction")) {
			requestAction();
		}
	}
	
	/**
	 * 오퍼월 open 가능 여부 체크
	 * @param securitykey
	 * @param applicationid
	 * @param userid
	 * @param publisherid
	 * @return
	 */
	public boolean validOfferwall(String securitykey, String applicationid, String userid, String publisherid){
		// Connects before asking whether the offerwall is valid, and finishes the activity before
		// returning the result to the caller.
		Log.d("Unity", "validOfferwall");
		LineAdsSdk lineAdsSdk = LineAdsSdk.getInstance();
		lineAdsSdk.requestConnect(this, securitykey, applicationid, userid);
		boolean result = lineAdsSdk.validOfferwall(publisherid);
		finish();
		return result;
	}

	/**
	 * 오퍼월 시작 메소드
	 */
	public void openOfferwall(){
		Log.d("Unity", "openOfferwall");
		LineAdsSdk lineAdsSdk = LineAdsSdk.getInstance();
		lineAdsSdk.requestConnect(this, securitykey, applicationid, userid);
		lineAdsSdk.openOfferwall(publisherid);
		finish();
	}


	/**
	 * 가로 오퍼월 시작 메소드
	 */
	public void openOfferwallLandscape(){
		Log.d("Unity", "openOfferwall Landscape");
		LineAdsSdk lineAdsSdk = LineAdsSdk.getInstance();
		lineAdsSdk.requestConnect(this, securitykey, applicationid, userid);
		// Passes the orientation extra unchanged to the two-argument openOfferwall.
		lineAdsSdk.openOfferwall(publisherid, orientation);
		finish();
	}

	/**
	 * 인스톨 요청 메소드
	 */
	public void requestInstall(){
		LineAdsSdk lineAdsSdk = LineAdsSdk.getInstance();
		lineAdsSdk.requestConnect(this, securitykey, applicationid, userid);
		lineAdsSdk.requestInstall();
		finish();
	}
	

	/**
	 * 사용자 액션 요청 메소드
	 */
	public void requestAction(){
		LineAdsSdk lineAdsSdk = LineAdsSdk.getInstance();
		// requestConnect runs first here, as in every operation, so the SDK call is made with this
		// activity's key, application id and user id.
		lineAdsSdk.requestConnect(this, securitykey, applicationid, userid);
		lineAdsSdk.requestAction(action);
		finish();
	}
	
}
