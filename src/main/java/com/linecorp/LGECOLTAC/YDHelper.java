/*
 * Static entry points the game side calls to drive the shared ETM_Activity in etm. Most methods
 * put a HandlerCode in an android.os.Message's what, plus a string in obj for openWeb and MAT_Iap,
 * and hand it to etm.SendMessage, which does the actual work. Clipboard access, the device ID and
 * the restart act on the activity directly. SendAppLink_U sends a KakaoLink app link with metadata
 * built by MakeArrayList.
 */
package com.linecorp.LGECOLTAC;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.google.android.kakaolink.KakaoLink;
import com.unity3d.player.UnityPlayer;
import com.zqgame.ec.en.androidgp.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class YDHelper {

	//TEST MODE CHECK!!!!
	private static final boolean IS_TEST_MODE = false;
	
	private static final String TAG = "YDHelper";
	/**
	 * Every call in this class goes through this shared activity. Nothing here assigns it, so it
	 * has to be set from outside before first use.
	 */
	public static ETM_Activity etm;

	public static void StartBanner_Type1()
	{
		// The what code alone tells etm.SendMessage which action to run.
		Message temp = new Message();
		temp.what = HandlerCode.START_BANNER_TYPE1;
		etm.SendMessage(temp);

	}
	
	public static void StartBanner_Type2()
	{
		Message temp = new Message();
		temp.what = HandlerCode.START_BANNER_TYPE2;
		etm.SendMessage(temp);

	}

	public static void openWeb(String url)
	{
		Message temp = new Message();
		temp.what = HandlerCode.OPENWEB;
		// The URL rides in obj so the OPENWEB handler can read it; nothing checks it here.
		temp.obj = url;
		etm.SendMessage(temp);

	}

	public static void OpneMarket()
	{
		Message temp = new Message();
		temp.what = HandlerCode.OPENMARKET;
		etm.SendMessage(temp);

	}

	public static void MAT_CompleteTuto()
	{
		System.out.println("YDHelper MAT_CompleteTuto");

		Message temp = new Message();
		temp.what = HandlerCode.MAT_COMPLTE_TUTO;
		etm.SendMessage(temp);
	}	
	
	public static void MAT_CompleteField()
	{

		System.out.println("YDHelper MAT_CompleteField");

		Message temp = new Message();
		temp.what = HandlerCode.MAT_COMPLTE_FEILD;
		etm.SendMessage(temp);
	}
	
	public static void MAT_InvateFBFriend()
	{

		System.out.println("YDHelper MAT_InvateFBFriend");

		Message temp = new Message();
		temp.what = HandlerCode.MAT_INVATE_FB_FRIEND;
		etm.SendMessage(temp);
	}
	
	public static void MAT_Iap(String JsonData)
	{
		System.out.println("DiCE ydHelper MAT_Iap >>" + JsonData);
		Message temp = new Message();
		temp.what = HandlerCode.MAT_IAP;
		temp.obj = JsonData;
		etm.SendMessage(temp);
		
		
	}

	public static String GetStringFromClipboard() {
		return etm.GetStringfromClipboard();
	}

	public static void SetStringFromClipboard(String text) {
		etm.SetStringFromClipboard(text);
	}

	/**
	 * Reads ANDROID_ID through the activity's content resolver. Any exception, even one from a
	 * null etm, is swallowed, and the empty initial value is returned.
	 */
	public static String GetAndroidID() {
		String strID = "";
		try {
			strID = Settings.Secure.getString(etm.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		return strID;
	}

	public static void ShowExitBanner()
	{
		Message temp = new Message();
		temp.what = HandlerCode.START_BANNER_EXIT;
		etm.SendMessage(temp);
		
	}
	
	public static void UpateBanner()
	{
		Message temp = new Message();
		temp.what = HandlerCode.UPDATE_BANNER;
		etm.SendMessage(temp);
		
	}

	public static void Reboot(){
		
		Intent i = etm.getBaseContext().getPackageManager()
	             .getLaunchIntentForPackage( etm.getBaseContext().getPackageName() );
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing launch activity
		// instead of stacking a new copy on top of them.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		etm.startActivity(i);
	}
	
	
	/**
	 * If no app can handle the link intent, this opens the store page for the app that handles it
	 * and returns without sending. Otherwise it sends the message with the package name,
	 * versionName, app name, UTF-8 encoding and the URL metadata, and logs any failure rather than
	 * throwing it.
	 */
	public static void SendAppLink_U(String MessageANDCode,String InstallURL,String ExcuteURL)
	{
		KakaoLink kakaoLink = KakaoLink.getLink( UnityPlayer.currentActivity );
		
		if( !kakaoLink.isAvailableIntent() ) 
		{
			Intent theApp = new Intent(Intent.ACTION_VIEW);
			theApp.setData(Uri.parse("market://details?id=com.kakao.talk"));
			etm.startActivity(theApp);
			return;
		}
		try
		{
			ArrayList<Map<String,String>> metaList = MakeArrayList(InstallURL,ExcuteURL);		
			kakaoLink.openKakaoAppLink( UnityPlayer.currentActivity,"ecol", MessageANDCode, etm.getPackageName(), 
					etm.getPackageManager().getPackageInfo(etm.getPackageName(), 0).versionName, etm.getResources().getString(R.string.app_name), "UTF-8", metaList ); 	
		}
		catch ( Exception e)
		{
			e.printStackTrace();
			// String.valueOf turns a null exception message into the text null before logging.
			Log.d(TAG,String.valueOf(e.getMessage()) );
		   // you can show client side error messgae here
		}		
	}
	
	/**
	 * Builds a one-element list holding one map. Hashtable rejects null values, so a null URL
	 * throws NullPointerException, which SendAppLink_U catches and logs.
	 */
	private static ArrayList<Map<String,String>> MakeArrayList(String InstallURL,String ExcuteURL)
	{		
		ArrayList<Map<String,String>> list = new ArrayList<Map<String,String>>();				
		
		Map<String,String> map = new Hashtable<String,String>();
		
		map.put("os", "android");
		map.put("devicetype", "phone");									
		map.put("installurl", InstallURL);
		map.put("excuteurl", ExcuteURL);
		
		list.add(map);
		
		return list;
	}
}
