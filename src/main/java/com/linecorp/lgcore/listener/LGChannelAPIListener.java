package com.linecorp.lgcore.listener;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

/**
 * Callbacks for asynchronous channel API requests, one method per request kind. Every callback
 * gets the request's result code and message. The profile or user payload is described only for
 * successful requests, so implementations should check resultCode before reading it.
 */
public interface LGChannelAPIListener {
	/**
	 * Called when the request for the user's own profile has completed.
	 * 
	 * @param resultCode
	 *            Status code of the request.
	 * @param message
	 *            Status message of the request.
	 * @param profile
	 *            Profile which is received in succesful request.
	 */
	public void onGetMyProfileAsyncComplete(int resultCode, String message, Profile profile);

	/**
	 * Called when the request for sending a message has completed.
	 * 
	 * @param resultCode
	 *            Status code of the request.
	 * @param message
	 *            Status message of the request.
	 */
	public void onSendMessageAsyncComplete(int resultCode, String message);

	/**
	 * Called when the request for the user's friends has completed.
	 * 
	 * @param resultCode
	 *            Status code of the request.
	 * @param message
	 *            Status message of the request.
	 * @param profiles
	 *            Friends which are received in succesful request.
	 */
	public void onGetMyFriendsAsyncComplete(int resultCode, String message, Users profiles);

	/**
	 * Called when the request for the user's game friends has completed.
	 * 
	 * @param resultCode
	 *            Status code of the request.
	 * @param message
	 *            Status message of the request.
	 * @param profiles
	 *            Game friends which are received in succesful request.
	 */
	public void onGetMyGameFriendsAsyncComplete(int resultCode, String message, Users profiles);
}
