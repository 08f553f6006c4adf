/*
 * Wraps an LGCoreListener so each callback runs on its own new thread. Pause, resume, restart and
 * exit results for commands other than INIT and LOGIN wait until onGameStart has been delivered.
 * Four single-permit semaphores, one per gated callback, start out taken, and the start thread
 * releases them after base.onGameStart returns. A gated callback then takes its permit, calls base
 * and hands the permit back, so deliveries of one callback normally run one at a time, in whatever
 * order their threads obtain the permit. Billing and notice results are never held.
 */
package com.linecorp.lgcore;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGLoginData;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

class WeaklyOrderedCoreListener implements LGCoreListener {

	private final static String TAG = WeaklyOrderedCoreListener.class.getName();
	
	/**
	 * Receives every forwarded callback, always from one of the new threads and never from the
	 * caller's thread.
	 */
	private final LGCoreListener base;
	private Semaphore authorize_onGameRestart = new Semaphore(1);
	private Semaphore authorize_onGameExit = new Semaphore(1);
	private Semaphore authorize_onGamePause = new Semaphore(1);
	private Semaphore authorize_onGameResume = new Semaphore(1);
	
	public WeaklyOrderedCoreListener(LGCoreListener base) {
		this.base = base;
		// permits stay taken until onGameStart has been delivered
		try {
			authorize_onGameRestart.acquire();
			authorize_onGameExit.acquire();
			authorize_onGamePause.acquire();
			authorize_onGameResume.acquire();
		} catch (InterruptedException e) {
			Log.e(TAG,"should never happen!",e);
		}
	}
	
	/** INIT and LOGIN results skip the gate, so they take no permit and return none. */
	private static boolean gated(int command) {
		return command != LGCoreCommand.CMD_INIT.getCode() && command != LGCoreCommand.CMD_LOGIN.getCode();
	}

	@Override
	public void onGameStart(final int command, final int status, final LGLoginData data) {

		(new Thread(new Runnable(){
			@Override public void run() {
				base.onGameStart(command, status, data);
				// The release comes after base returns, so a start handler that blocks keeps every
				// gated callback waiting.
				authorize_onGameRestart.release();
				authorize_onGameExit.release();
				authorize_onGamePause.release();
				authorize_onGameResume.release();
			}})).start();
	}

	@Override
	public void onGamePause(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
		
		(new Thread(new Runnable(){
			@Override public void run() {
				try {
					// INIT and LOGIN results go straight to base, even before onGameStart.
					if(command == LGCoreCommand.CMD_INIT.getCode() || command == LGCoreCommand.CMD_LOGIN.getCode() ){
						Log.d(TAG,"onGamePause called in INIT or LOGIN. command:" + command);
					}
					else {
						Log.d(TAG,"onGamePause called in INIT or LOGIN. command:" + command);
						authorize_onGamePause.acquire();
					}
				} catch (InterruptedException e) {
					Log.i(TAG,"onGamePause thread interrupted!");
				}
				// Also reached after an interrupted wait, so an interrupted delivery still calls
				// base.
				base.onGamePause(command, status, errJson, rstData);
				// Returns the permit it took, so the next queued pause can be delivered.
				if (gated(command)) authorize_onGamePause.release();
			}})).start();
	
	}

	@Override
	public void onGameResume(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {

		(new Thread(new Runnable(){
			@Override public void run() {
				try {
					if(command == LGCoreCommand.CMD_INIT.getCode() || command == LGCoreCommand.CMD_LOGIN.getCode() ){
						Log.d(TAG,"onGameResume called in INIT or LOGIN. command:" + command);
					}else{
						Log.d(TAG,"onGameResume called in INIT or LOGIN. command:" + command);
						// Same gate as onGamePause, using the resume permit.
						authorize_onGameResume.acquire();
					}
				} catch (InterruptedException e) {
					Log.i(TAG,"onGameResume thread interrupted!");
				}
				base.onGameResume(command,status,errJson,rstData);
				if (gated(command)) authorize_onGameResume.release();
			}})).start();
	
	}

	@Override
	public void onGameRestart(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
		
		(new Thread(new Runnable(){
			@Override public void run() {
				try {
					if(command == LGCoreCommand.CMD_INIT.getCode() || command == LGCoreCommand.CMD_LOGIN.getCode() ){
						Log.d(TAG,"onGameRestart called in INIT or LOGIN. command:" + command);
					}else{
						Log.d(TAG,"onGameRestart called in INIT or LOGIN. command:" + command);
						// Same gate as onGamePause, using the restart permit.
						authorize_onGameRestart.acquire();
					}
				} catch (InterruptedException e) {
					Log.i(TAG,"onGameRestart thread interrupted!");
				}
				base.onGameRestart(command, status, errJson, rstData);
				if (gated(command)) authorize_onGameRestart.release();
			}})).start();
	
	}

	@Override
	public void onGameExit(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {

		(new Thread(new Runnable(){
			@Override public void run() {
				try {
					if(command == LGCoreCommand.CMD_INIT.getCode() || command == LGCoreCommand.CMD_LOGIN.getCode() ){
						Log.d(TAG,"onGameExit called in INIT or LOGIN. command:" + command);
					}else{
						Log.d(TAG,"onGameExit called in INIT or LOGIN. command:" + command);
						// Same gate as onGamePause, using the exit permit.
						authorize_onGameExit.acquire();
					}
				} catch (InterruptedException e) {
					Log.i(TAG,"onGameExit thread interrupted!");
				}
				base.onGameExit(command,status,errJson,rstData);
				if (gated(command)) authorize_onGameExit.release();
			}})).start();
	
	}

	@Override
	public void onInAppBillingResult(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {

		(new Thread(new Runnable(){
			@Override public void run() {
				base.onInAppBillingResult(command,status,errJson,rstData);
			}})).start();
	
	}

	@Override
	public void onNoticeResult(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {

		(new Thread(new Runnable(){
			@Override public void run() {
				base.onNoticeResult(command,status,errJson,rstData);
			}})).start();
	}

}
