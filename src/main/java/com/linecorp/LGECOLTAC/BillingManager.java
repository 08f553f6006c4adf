/*
 * Bridges in-app purchases between Unity scripts and the IabHelper billing library, reporting
 * every outcome to a named Unity object through UnitySendMessage as a JSON string with a numeric
 * Result code. The public Init, Buy and Consume only post messages to a handler on the main
 * looper, which then runs the private init, buy and consume there. Init must come first, because
 * init creates mHelper. Its setup callback sends InitCallback, then queries the inventory and
 * consumes every owned item before SyncCallback is sent. A finished purchase is stored, reported
 * as BuyCallback, and followed by a posted Consume that uses the stored Purchase.
 */
package com.linecorp.LGECOLTAC;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager 
{
	static final String TAG = "AndroidBilling";
	
	// 결재창이 정상적으로 열린후 결과를 받게 되는 이벤트 코드 
	static final int RC_REQUEST = 10001; // arbitrary code - has to be place sky high

	private static final boolean IS_TEST_MODE = false;

	/**
	 * Only the most recently constructed instance is kept; getInstance returns it, or null before
	 * any construction.
	 */
	private static BillingManager _this = null;
	/**
	 * Receiver of every callback, set in init, so sends before Init target null.
	 */
	public static String UNITY_OBJ = null;
	public static BillingManager getInstance() { return _this; }
	
	private InAppBillingManagerHandler 				mHandler;

	private IabHelper								mHelper;

	private String 	publicKey = "";
	
	public BillingManager() 
	{
		// A second construction disposes the earlier manager's helper and tells Unity ClosedInApp
		// before replacing the singleton.
		if(_this != null)
		{
			_this.destory();
		}
		
		_this = this;
		// Bound to the main looper so every request posted through Init, Buy or Consume runs on
		// the main thread, whichever thread called.
		mHandler = new InAppBillingManagerHandler(Looper.getMainLooper());
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Returns false until init has built the helper and after destory has cleared it.
		return (mHelper == null) ? false : mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ClosedInApp is sent even when no helper existed; clearing mHelper makes later
	 * handleActivityResult calls return false.
	 */
	public void destory() 
	{
		if(mHelper != null) 
		{
			mHelper.dispose();
			mHelper = null;
		}

		UnityPlayer.UnitySendMessage(UNITY_OBJ, "ClosedInApp", "");
	}

	/**
	 * Must run before Init, since init reads publicKey when it builds the helper.
	 */
	public void SetPublicKey(String _publicKey)
	{
		publicKey = _publicKey;
		System.out.println("DiCE >>" + publicKey);
	}
	
	/**
	 * Only posts INIT with both arguments in a Bundle, so it returns before setup begins.
	 */
	public void Init(String name, String prodcutCodeJson) 
	{
		Message msg = mHandler.obtainMessage(InAppBillingManagerHandler.INIT);
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("prodcutCodeJson", prodcutCodeJson);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@SuppressWarnings("unchecked") 
	private void init(String name, String prodcutCodeJson) 
	{
		UNITY_OBJ = name;
		
		System.out.println("DiCE >> BillingManager >> 0" + publicKey);
		
		// The helper is tied to Unity's current activity, whose activity results must be forwarded
		// to handleActivityResult.
		mHelper = new IabHelper(UnityPlayer.currentActivity, publicKey);

		System.out.println("DiCE >> BillingManager >> 1");
		
		if(mHelper == null)
		{
			System.out.println("DiCE >> mHelper is Null");
		}
		else
		{
			System.out.println("DiCE >> mHelper is Object");
		}
		
		// 인앱빌링 초기화: 인앱 빌링 셋업을 처리한다.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		{
			public void onIabSetupFinished(IabResult result) 
			{
				System.out.println("DiCE >> BillingManager >> mHelper.startSetup");
				
				String resultJson = null;
				// Success maps to Result 0 and failure to -30; a failed setup sends {"Result":-30}
				// to InitCallback.
				if(result.isSuccess()) 
					resultJson = GetJsonString(0);
				else	
					resultJson = GetJsonString(-30);
				
				UnityPlayer.UnitySendMessage(UNITY_OBJ, "InitCallback", resultJson);
				// Sync is requested right after the report, whatever the setup result.
				Sync();
			}
		});
	}
	
	// 이미 구매된 아이템 정보 체크
	@SuppressWarnings("unchecked") 
	private void Sync() 
	{
		// The answer arrives in mGotInventoryListener.
		mHelper.queryInventoryAsync(mGotInventoryListener);
	}
	
	/**
	 * Result arrives later as BuyCallback, after the handler runs buy on the main thread.
	 */
	public void Buy(String itemSKU) 
	{
		Message msg = mHandler.obtainMessage(InAppBillingManagerHandler.BUY);
		Bundle bundle = new Bundle();
		bundle.putString("itemSKU", itemSKU);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@SuppressWarnings("unchecked")
	private void buy(String itemSKU) 
	{
		String payLoad = "";
		mHelper.launchPurchaseFlow(UnityPlayer.currentActivity, itemSKU, RC_REQUEST,mPurchaseFinishedListener, payLoad);
	}
	
	/**
	 * Posts CONSUME; consume then works on currentPurchase2Buy, set by the purchase callback.
	 */
	public void Consume(String itemSKU) 
	{
		Message msg = mHandler.obtainMessage(InAppBillingManagerHandler.CONSUME);
		Bundle bundle = new Bundle();
		bundle.putString("itemSKU", itemSKU);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	// 구글스토어 구매완료 후 리스너
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{			
			// Stored before any check so the Consume posted below can find it.
			currentPurchase2Buy = purchase;
			
			if(result.isFailure()) 
				UnityPlayer.UnitySendMessage(UNITY_OBJ, "BuyCallback", GetJsonString(-30, result.getMessage()));
			else if(!verifyDeveloperPayload(purchase))
				UnityPlayer.UnitySendMessage(UNITY_OBJ, "BuyCallback", GetJsonString(-31, result.getMessage()));
			else
			{
				JSONObject resultJson = new JSONObject();
				try 
				{
					resultJson.put("Result", 0);
					resultJson.put("ProductID", purchase.getSku());
					resultJson.put("OrderID", purchase.getOrderId());
					resultJson.put("OriginalJson", purchase.getOriginalJson());
					resultJson.put("Signature", purchase.getSignature());
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}

				UnityPlayer.UnitySendMessage(UNITY_OBJ, "BuyCallback", resultJson.toString());
				// Consuming right after purchase lets the same SKU be bought again.
				Consume(purchase.getSku());
			}
		}
	};

	/**
	 * Consumes still pending in the current sync; SyncCallback goes out when this reaches zero.
	 */
	private int syncConsumeCnt = 0;
	/**
	 * JSON built by the inventory query, held until every sync consume has finished.
	 */
	private String syncResultStr = null;
	
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
			if (result.isFailure()) 
			{
				System.out.println("DiCE result.isFailure() >>" + result);
				
				// An inventory query failure reports -40 and starts no consumes.
				UnityPlayer.UnitySendMessage(UNITY_OBJ, "SyncCallback", GetJsonString(-40));
			} 
			else 
			{
				JSONObject resultJsonObject = new JSONObject();
				try 
				{
					resultJsonObject.put("Result", 0);
				
					List<JSONObject> productJsonList = null;

					List<String> inappList = inventory.getAllOwnedSkus("inapp");
					// Set to the item count before any consume starts: with two owned SKUs it
					// starts at 2, and SyncCallback follows the second successful consume.
					syncConsumeCnt = inappList.size();
					productJsonList = new ArrayList<JSONObject>();

					for(String inappSku : inappList)
					{
						Purchase purchase = inventory.getPurchase(inappSku);
						mHelper.consumeAsync(purchase, mSyncConsumeFinishedListener);

						// The product entry reports price, title, description and type from the
						// queried SKU details, not from the purchase.
						SkuDetails skuDetail = inventory.getSkuDetails(purchase.getSku());

						JSONObject productJson = new JSONObject();
						productJson.put("ProductID", 		skuDetail.getSku());
						productJson.put("Price", 		skuDetail.getPrice());
						productJson.put("Title", 		skuDetail.getTitle());
						productJson.put("Description", 		skuDetail.getDescription());
						productJson.put("Type", 		skuDetail.getType());
						
						productJsonList.add(productJson);
					}
					
					JSONArray array = new JSONArray(productJsonList); 
					resultJsonObject.put("Purchase", array);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
								
				syncResultStr = resultJsonObject.toString();
				
				// With nothing owned no consume callback will run, so the result is sent here.
				if(syncConsumeCnt == 0)
					CompleteSync();
			}        
		}
	};


    IabHelper.OnConsumeFinishedListener mSyncConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
    	public void onConsumeFinished(Purchase purchase, IabResult result) 
    	{
    		// A failed consume reports -10 on SyncCallback and leaves the counter unchanged, so
    		// CompleteSync is not reached for this sync.
    		if(result.isFailure())
    			UnityPlayer.UnitySendMessage(UNITY_OBJ, "SyncCallback", GetJsonString(-10, result.getMessage()));
    		else
    		{
    			// Each successful sync consume sends ConsumeCallback with 10, unlike the 0 sent
    			// after a purchase consume.
    			UnityPlayer.UnitySendMessage(UNITY_OBJ, "ConsumeCallback", GetJsonString(10));
    			syncConsumeCnt--;	
    			if(syncConsumeCnt == 0)
    				CompleteSync();
    		}
        }
    }; 
    
    /**
     * Last purchase from the purchase flow; consume uses it and mConsumeFinishedListener clears
     * it.
     */
    private Purchase currentPurchase2Buy = null;
    
    /**
     * Reports 0 or -50 on ConsumeCallback and clears the stored purchase in both cases.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
    	public void onConsumeFinished(Purchase purchase, IabResult result) 
    	{			
    		currentPurchase2Buy = null;
			if(result.isSuccess()) 
				UnityPlayer.UnitySendMessage(UNITY_OBJ, "ConsumeCallback", GetJsonString(0));
			else 
				UnityPlayer.UnitySendMessage(UNITY_OBJ, "ConsumeCallback", GetJsonString(-50));
        }
    }; 

	private void consume(String itemSKU) 
	{
		if(currentPurchase2Buy == null) {}
		mHelper.consumeAsync(currentPurchase2Buy, mConsumeFinishedListener);
	}
	
	/**
	 * Called only when the pending consume count reaches zero; sends the JSON saved by the
	 * inventory listener.
	 */
	private void CompleteSync()
	{
		UnityPlayer.UnitySendMessage(UNITY_OBJ, "SyncCallback", syncResultStr);
	}

	/**
	 * Example: GetJsonString(-40) yields {"Result":-40}.
	 */
	public String GetJsonString(int errorCode)
	{
		JSONObject resultJsonObject = new JSONObject();
		try 
		{
			resultJsonObject.put("Result", errorCode);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return resultJsonObject.toString();
	}
	
	/**
	 * Adds a message field; org.json's put removes the key when msg is null, leaving only Result.
	 */
	public String GetJsonString(int errorCode, String msg)
	{
		JSONObject resultJsonObject = new JSONObject();
		try 
		{
			resultJsonObject.put("Result", errorCode);
			resultJsonObject.put("message", msg);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return resultJsonObject.toString();
	}

	boolean verifyDeveloperPayload(Purchase p) 
	{
		return true;
	}

	/**
	 * Runs posted requests on the given looper; message codes without a case are ignored.
	 */
	public final class InAppBillingManagerHandler extends Handler
	{
		public static final int INIT 			= 100; 
		public static final int SYNC 			= 101; 
		public static final int CONSUME 		= 102; 
		public static final int BUY 			= 103; 
		
		public InAppBillingManagerHandler(Looper looper) 
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			Bundle bundle = null;
			switch(msg.what) 
			{
				case INIT:
				{
					bundle = msg.getData();
					String name = bundle.getString("name");
					String prodcutCodeJson = bundle.getString("prodcutCodeJson");

					System.out.println("DiCE @name >>" + name + " @prodcutCodeJson >>" + prodcutCodeJson);
					
					init(name, prodcutCodeJson);
				} 
				break;
				case CONSUME: 
				{
					bundle = msg.getData();
					String itemSKU = bundle.getString("itemSKU");
					consume(itemSKU);
				}
				break;
				case BUY: 
				{
					bundle = msg.getData();
					String itemSKU = bundle.getString("itemSKU");
					buy(itemSKU);
				}
				break;
			}
		}
	}
}
