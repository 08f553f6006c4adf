/*
 * Wraps three LINE SDK social graph reads (own profile, friends, friends in the same channel) and
 * one message post, and reports each outcome to an LGChannelAPIListener as a status code, a
 * description and a value. The reads go through callSocialGraphFunction, which gives the cache
 * helper a key, a Callable that runs the SDK call and a callback. The Callable records the
 * finished ApiRequestFuture in a shared list so the callback can classify it. That classification
 * lives in afterRequestFutureDone, which sendMessage also uses from the SDK's completion listener.
 * The read methods pass a fixed empty Profile or Users as the failure value; sendMessage passes
 * null.
 */
package com.linecorp.lgcore;

import com.linecorp.game.cache.android.CacheHelper;
import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGSocialGraphStatus;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGSendMessageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.api.ApiRequestFuture;
import jp.line.android.sdk.api.ApiRequestFutureListener;
import jp.line.android.sdk.exception.LineSdkApiError;
import jp.line.android.sdk.exception.LineSdkApiException;
import jp.line.android.sdk.exception.LineSdkApiServerError;
import jp.line.android.sdk.model.PostEventResult;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

/**
 * SocialGraph API를 core에서 wrapping하는 class
 */


public class LGSocialGraph {
	private static final String TAG = "LGSocialGraph";
    
	/**
	 * Adapts a typed outcome to the matching LGChannelAPIListener callback, so
	 * afterRequestFutureDone can stay generic over the response type.
	 */
	private interface ChannelCompleteListenerDispatch<V> {
    	void dispatch(int code, String desc, V val);
    }

	/**
	 * Source of the API client for every request; set once by the constructor.
	 */
	@Nullable private LineSdkContext lineSdkContext = null;
	/**
	 * Shared failure values handed to listeners in place of a response: a Profile built from empty
	 * strings and a Users with zero counts and an empty list.
	 */
	private static final Profile profile_error_value = new Profile("", "", "", "");
	private static final Users users_error_value = new Users(0, 0, 0, 0, new ArrayList<Profile>());
	
	public LGSocialGraph(LineSdkContext sdkContext) {
		lineSdkContext = sdkContext;
	}

	/**
	 * Runs one social graph read through the cache helper and returns whatever callFunction yields
	 * for cache_key. make_value performs the SDK call, waits for the future, stores it in
	 * future_value and returns the response object on SUCCESS or null otherwise. clbk then reads
	 * that stored future and passes it to afterRequestFutureDone, so listeners get the same status
	 * mapping that sendMessage uses.
	 */
	private <V> V callSocialGraphFunction(
			final String cache_key, 
			Class<V> cache_klass,
			final V error_value,
			final Callable<ApiRequestFuture<V>> call_api,
			final ChannelCompleteListenerDispatch<V> complete_listener
			) {
		
		// A thread-safe list carries the finished future from make_value to clbk; only its first
		// entry is ever read.
		final List<ApiRequestFuture<V>> future_value = new CopyOnWriteArrayList<ApiRequestFuture<V>>();

		Callable<V> make_value = new Callable<V>() {
			@Override
			public V call() throws Exception {
				Log.d (TAG,"calling social graph API for " + cache_key);
                ApiRequestFuture<V> resFuture = call_api.call();
                // Polls the future every millisecond until it completes, so make_value blocks its
                // thread for the whole HTTP round trip; an interrupt is printed and the polling
                // continues.
                while(!resFuture.isDone()) {
                	try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    			}

                Log.d (TAG, "after http call. status:" + resFuture.getStatus());
                V obj;
                // Recording the future before its status is examined lets clbk report the real
                // failure cause even when make_value returns null.
                future_value.add(resFuture);
                
                switch(resFuture.getStatus()){
                case SUCCESS:
                	obj = resFuture.getResponseObject();	
                    break;
                default :
                	obj = null;
                	break;
                }
				return obj;
			}};

		CacheHelper.CacheHelperCallback<V> clbk = new CacheHelper.CacheHelperCallback<V>() {

			@Override
			public void call(V ret) {

				// An empty list means make_value never reached the point of recording a future,
				// for example because call_api threw, so there is nothing to classify and the
				// listener gets UNKNOWN with error_value.
				if (future_value.size() == 0) {
					Log.e (TAG,"should not happen! the social graph api call must have been abruptly interrupted.");
					complete_listener.dispatch(LGSocialGraphStatus.UNKNOWN.getCode(),
							"should not happen! the social graph api call must have been abruptly interrupted.", 
							error_value);
                	return;
				}
				
				Log.d (TAG, "cacheHelerCallack.[future_value.size:" + future_value.size() + "]");
				// Only the first recorded future is used; each run of make_value adds exactly one.
				ApiRequestFuture<V> resFuture = future_value.get(0);
				afterRequestFutureDone(error_value, complete_listener, resFuture);
			}
		};
		
		// The value returned here comes straight from the cache helper; the listener's result
		// arrives separately through clbk.
		return LGCore.getCacheHelper().callFunction(cache_key, cache_klass, make_value, clbk);
	}
	
	/**
	 * Maps a completed future to a dispatch call. SUCCESS forwards the response object with
	 * STAT_SUCCESS, a LineSdkApiException cause is mapped by its apiError to a LGSocialGraphStatus
	 * code, and any other cause gets STAT_FAILURE with error_value. Example: a FAILED future whose
	 * cause has apiError SERVER_ERROR and a server status message yields SERVER_ERROR's code with
	 * that message as the description.
	 */
	private <V> void afterRequestFutureDone(final V error_value, final ChannelCompleteListenerDispatch<V> complete_listener, ApiRequestFuture<V> apiRequestFuture) {
		
		Log.d(TAG, "afterRequestFutureDone. check complete_listener:" + complete_listener);
		switch(apiRequestFuture.getStatus()) {
		case SUCCESS:
		{
			Log.d (TAG, "SUCCESS. apiRequestFuture:" + apiRequestFuture.toString());
			// The description embeds the response's toString, so its length grows with the
			// payload, such as a whole friend list.
			complete_listener.dispatch(
					LGCoreStatus.STAT_SUCCESS.getCode(), 
					"Success!!! " + apiRequestFuture.getResponseObject().toString(), 
					apiRequestFuture.getResponseObject());
			break;
		}
		case CANCELED:
		case FAILED: {
			Throwable cause = apiRequestFuture.getCause();
			// Only SDK API exceptions get specific codes; the break after this block keeps them
			// from also reaching the generic failure below.
			if (cause instanceof LineSdkApiException) {
				LineSdkApiException apiException = (LineSdkApiException) cause;
				// An expired token is checked before the apiError switch and is reported with a
				// fixed numeric code instead of a LGSocialGraphStatus entry.
				if (apiException.isAccessTokenExpired()) {
					Log.e (TAG, "The access token was already expired.\nYou should logout and remove the access token.");
					Log.e (TAG, "httpStatusCode:" + apiException.httpStatusCode + ", msg:" + apiException.getMessage());
					
					Log.e (TAG, "hashCode:" + apiException.apiError.hashCode() + ", ordinal:" + apiException.apiError.ordinal());
					complete_listener.dispatch(
							131584, 
							"The access token was already expired.\n You should logout and remove the access token.",
							error_value);
				}
				else {
					LineSdkApiError error = apiException.apiError;
					int httpStatusCode = apiException.httpStatusCode;
					Log.d (TAG, "httpStatusCode:" + httpStatusCode + ", hashCode:" + error.hashCode());
					Log.d (TAG, "apiException(" +apiException.getMessage() +"):"+ apiException.getLocalizedMessage());
					switch (error) {
					case NOT_FOUND_ACCESS_TOKEN:
						Log.e (TAG, "Access token not found.");
						Log.e (TAG, "msg:" + apiException.getMessage());
						complete_listener.dispatch(
								LGSocialGraphStatus.NOT_FOUND_ACCESS_TOKEN.getCode(),
								apiException.getMessage(), error_value);
						break;
					case SERVER_ERROR:
						LineSdkApiServerError serverError = apiException.serverError;
						// The server's own status message becomes the description; when the SDK
						// supplies no serverError object, the exception message is used instead.
						if (serverError != null) {
							int statusCode = serverError.statusCode;
							String statusMessage = serverError.statusMessage;
							Log.e (TAG, "The error was returned from a server. statusCode:" + statusCode + ", statusMessage:" + statusMessage);
							
							complete_listener.dispatch(
									LGSocialGraphStatus.SERVER_ERROR.getCode(),
									statusMessage, error_value);
						} else {
							Log.e (TAG, "serverError is empty");
							
							complete_listener.dispatch(
									LGSocialGraphStatus.SERVER_ERROR.getCode(),apiException.getMessage(),
									error_value);
						}
						break;
					case ILLEGAL_RESPONSE:
						Log.e (TAG, "A format of the response was unusual.");
						complete_listener.dispatch(
								LGSocialGraphStatus.ILLEGAL_RESPONSE.getCode(),
								apiException.getMessage(), error_value);
						break;
					case UNKNOWN:
						Log.e (TAG, "Unexpected error occurred.");
						complete_listener.dispatch(
								LGSocialGraphStatus.UNKNOWN.getCode(),
								apiException.getMessage(), error_value);
						break;
					default:
						break;
					}
				}
				break;
			}
			// any other cause falls through to the generic failure
		}
		default:
			Log.e (TAG, "Uncatched Error. apiRequestFuture:" + apiRequestFuture.toString());
			complete_listener.dispatch(
					LGCoreStatus.STAT_FAILURE.getCode(),
					"Failed!!! ", error_value);
			break;
		}
	}
	
	/**
	 * The outcome goes to onGetMyProfileAsyncComplete, which receives the empty error profile on
	 * failure.
	 */
	@Nullable
	public Profile getMyProfile(final LGChannelAPIListener retListener) {

		Log.d (TAG,"call getMyProfile");
		
		// A single fixed cache key is used because the profile request takes no parameters.
		return callSocialGraphFunction(LGCoreConstants.CacheKeys.GET_MY_PROFILE, Profile.class, profile_error_value,
			new Callable<ApiRequestFuture<Profile>>(){
				@Override
				public ApiRequestFuture<Profile> call() throws Exception {
					Log.d (TAG,"callable<Profile> - call()");
					return lineSdkContext.getApiClient().getMyProfile(null);
					}
				}, 
			new ChannelCompleteListenerDispatch<Profile>(){

				@Override
				public void dispatch(int code, String desc, Profile val) {
					Log.d (TAG, "dispach profile:" + (val != null ? val.toString() : val));
					retListener.onGetMyProfileAsyncComplete(code, desc, val);
				}
				
			}
		);
	}
	
	/**
	 * Fetches one page of friends chosen by start and display; onGetMyFriendsAsyncComplete
	 * receives users_error_value on failure.
	 */
	@Nullable
	public Users getMyFriends(final LGGetFriendsRequestModel reqFriends, final LGChannelAPIListener retListener) {

		Log.d (TAG,"call getMyFriends");
		
		// Each start and display value has its own cache key.
		return callSocialGraphFunction(LGCoreConstants.CacheKeys.GET_MY_FRIENDS + "_" + reqFriends.start() + "_" + reqFriends.display(), Users.class, users_error_value,
			new Callable<ApiRequestFuture<Users>>(){
				@Override
				public ApiRequestFuture<Users> call() throws Exception {
					Log.d (TAG,"callable<Users> - call()");
					return lineSdkContext.getApiClient().getFriends(reqFriends.start(), reqFriends.display(), null);
				}
			}, 
			new ChannelCompleteListenerDispatch<Users>(){

				@Override
				public void dispatch(int code, String desc, Users val) {
					Log.d (TAG, "dispach Users:" + (val != null ? val.toString() : val));
					retListener.onGetMyFriendsAsyncComplete(code, desc, val);
				}
				
			}
		);
	}
	
	@Nullable
	public Users getMyGameFriends(final LGGetFriendsRequestModel reqFriends, final LGChannelAPIListener retListener) {

		Log.d (TAG,"call getMyGameFriends");
		
		// A separate prefix keeps same-channel friend pages apart from the plain friend list;
		// start 0 and display 20 give the GET_MY_GAME_FRIENDS key followed by _0_20.
		return callSocialGraphFunction(LGCoreConstants.CacheKeys.GET_MY_GAME_FRIENDS + "_" + reqFriends.start() + "_" + reqFriends.display(), Users.class, users_error_value,
			new Callable<ApiRequestFuture<Users>>(){
				@Override
				public ApiRequestFuture<Users> call() throws Exception {
					Log.d (TAG,"getMyGameFriends - callable<Users> - call()");
					return lineSdkContext.getApiClient().getSameChannelFriend(reqFriends.start(), reqFriends.display(), null);
				}
			}, 
			new ChannelCompleteListenerDispatch<Users>(){

				@Override
				public void dispatch(int code, String desc, Users val) {
					Log.d (TAG, "getMyGameFriends - dispach Users:" + (val != null ? val.toString() : val));
					retListener.onGetMyGameFriendsAsyncComplete(code, desc, val);
				}
				
			}
		);
	}
	

	/**
	 * Posts an event to the listed users without going through the cache, and reports only code
	 * and description to onSendMessageAsyncComplete.
	 */
	public void sendMessage (LGSendMessageModel reqMessageInfo, final LGChannelAPIListener retListener) {
		
		int userIdsSize = reqMessageInfo.userIds().size();
		// Copies the user ids into an array in iteration order, because postEvent takes a String
		// array; an empty list gives an empty array.
		String[] friendsMidArray = new String[userIdsSize];
		 
		int i=0;
		for (String eachUser : reqMessageInfo.userIds()) {
			Log.d ("eachUser", eachUser);
			friendsMidArray[i] = eachUser;
			i++;
		}
				
		String toChannelId = LGCoreConstants.toChannelId;           
		String eventType = LGCoreConstants.eventType;              
		// The five content entries are sent under these exact keys, each taken from the matching
		// model accessor.
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("templateId", reqMessageInfo.templateId());
		content.put("textParams", reqMessageInfo.msg());
		content.put("subTextParams", reqMessageInfo.subMsg());

		content.put("altTextParams", reqMessageInfo.altMsg());
		content.put("linkTextParams", reqMessageInfo.linkMsg());

		// Integer.parseInt throws NumberFormatException before any request is made if the
		// configured channel id is not a decimal integer.
		lineSdkContext.getApiClient().postEvent(
				friendsMidArray, 
				Integer.parseInt(toChannelId),  
				eventType,
				content,
				null,
				new ApiRequestFutureListener<PostEventResult>() {
				    @Override
				    public void requestComplete(ApiRequestFuture<PostEventResult> future) {
				        Log.d (TAG, "Check:"+future.toString());
				        // The error value is null here, and the dispatch below drops the
				        // PostEventResult, so the listener never sees a result object.
				        afterRequestFutureDone (null,new ChannelCompleteListenerDispatch<PostEventResult>(){
				
				
							@Override
							public void dispatch(int code, String desc,
									PostEventResult val) {
								Log.d (TAG, "dispatch - sendmessage: code:" + code + ", desc:" + desc);
								retListener.onSendMessageAsyncComplete(code, desc);
							}
				        }, 
				        		future);
				    }

				});
	}
}
