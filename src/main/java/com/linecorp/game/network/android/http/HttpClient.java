/*
 * Static entry point for HTTP GET and POST. A static initializer picks one IHttpClientImpl by
 * Android API level and builds a shared callback pool. Every request goes through its send with
 * the connection and read timeouts current at that moment. The sync methods block on the future
 * and map any failure to Constants.error_client_response. The async methods wrap send in a
 * Callable and hand it to a new Async together with a key from makeCacheKey, so the caller gets
 * either a response within the async timeout or cached data.
 */
package com.linecorp.game.network.android.http;

import android.os.Build;

import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.domain.Response;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class HttpClient {
	 
	private static final String TAG = LGEnsure.assertNotNull(HttpClient.class.getName());
	
	/**
	 * Chosen once in the static block and shared by every request.
	 */
	private static IHttpClientImpl httpClient;
	
	public static final boolean MODE_HTTP = false;
	public static final boolean MODE_HTTPS = true;
	
	private static long CONNECTION_TIMEOUT_ms = Constants.DEFAULT_CONNECTION_TIMEOUT;
	private static long READ_TIMEOUT_ms = Constants.DEFAULT_READ_TIMEOUT;
	/**
	 * Starts at 10000 ms, so the background safe wait in Async becomes max(10000 * 10, 10000) =
	 * 100000 ms.
	 */
	private static long ASYNC_TIMEOUT_ms = 10000L;
	
	/**
	 * Holds at most five threads with no queue, since a SynchronousQueue hands tasks straight to a
	 * thread. Under the default policy a sixth concurrent submission is rejected with
	 * RejectedExecutionException. With a core size of zero, idle threads end after 120 seconds.
	 */
	private static ExecutorService callback_executor;
	
	/**
	 * Timeout 재설정(COMMON)
	 * @param val
	 * @param tu unit of val
	 */
	public static void setConnectionTimeout(final long val, final TimeUnit tu) {
		// TimeUnit.convert truncates toward zero, so 1500 microseconds becomes 1 ms. Requests sent
		// afterwards read the new value.
		HttpClient.CONNECTION_TIMEOUT_ms = TimeUnit.MILLISECONDS.convert(val, tu);
	}

	/**
	 * Timeout 재설정(COMMON)
	 * @param val
	 * @param tu unit of val
	 */
	public static void setReadTimeout(final long val, final TimeUnit tu) {
		HttpClient.READ_TIMEOUT_ms = TimeUnit.MILLISECONDS.convert(val, tu);
	}
	
	/**
	 * Timeout 재설정(COMMON)
	 * @param val
	 * @param tu unit of val
	 */
	public static void setAsyncWaitTimeout(final long val, final TimeUnit tu) {
		// Each async call builds a new Async from this field, so the change applies to calls made
		// after it.
		HttpClient.ASYNC_TIMEOUT_ms = TimeUnit.MILLISECONDS.convert(val, tu);
	}
	
	static {
		Log.i(TAG, "Build.VERSION.SDK_INT:"+Build.VERSION.SDK_INT+","
				+"Build.VERSION_CODES.FROYO:8");
		
        // FROYO is API level 8, so devices at API 8 or lower get the Apache client and all newer
        // ones get the HttpURLConnection client.
        if (Build.VERSION.SDK_INT<= Build.VERSION_CODES.FROYO) {
            Log.i(TAG, "USE - HttpClientImplApacheHttpClient!!");
			HttpClient.httpClient = new HttpClientImplApacheHttpClient();
        } else {
            Log.i(TAG, "USE - HttpClientImplHttpUrlConnection!!");
            HttpClient.httpClient = new HttpClientImplHttpUrlConnection();
        }
        
        callback_executor = new ThreadPoolExecutor(0, 5,
                120L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
    }
	
	@SuppressWarnings("unchecked")
    public static Response aSyncPost(final boolean isHttps, final String url, final String txid,
			final Map<String,String> param,
			final Map<String,String> header,
			final String requestbody,
			final ResultListener listener,
			final CacheManager cacheManager) {
		
		LGEnsure.logParams(TAG, "aSyncPost", "isHttps", isHttps, "url", url, "txid", txid, "param", param, "header", header, "requestbody", requestbody, "listener", listener, "cacheManager", cacheManager);

		final Callable<Future<Response>> make_future = new Callable<Future<Response>>(){
            @Override
            public Future<Response> call() throws Exception {
                // send is invoked inside the Callable, so Async.req catches its exceptions and
                // turns them into an error callback plus a cache read.
                return httpClient.send("POST",
                        isHttps,
                        url,
                        txid,
                        param,
                        header,
                        requestbody,
                        CONNECTION_TIMEOUT_ms,
                        READ_TIMEOUT_ms);
            }
        };
        // The listener is passed as the Async callback, so its boolean return decides whether a
        // successful response is cached.
        return new Async(cacheManager, callback_executor, ASYNC_TIMEOUT_ms)
            .req(make_future, makeCacheKey(url, param, requestbody), listener, Response.klass, Constants.error_client_response, Constants.http_timeout_response);
	}
	
	@SuppressWarnings("unchecked")
    public static Response aSyncGet(final boolean isHttps, final String url, final String txid,
			final Map<String,String> param,
			final Map<String,String> header,
			final ResultListener listener,
			final CacheManager cacheManager){
		
		LGEnsure.logParams(TAG, "aSyncGet", "isHttps", isHttps, "url", url, "txid", txid, "param", param, "header", header, "listener", listener, "cacheManager", cacheManager);
		
		final Callable<Future<Response>> make_future = new Callable<Future<Response>>() {
            @Override
            public Future<Response> call() throws Exception {
                return httpClient.send("GET",
                        isHttps,
                        url,
                        txid,
                        param,
                        header,
                        null,
                        CONNECTION_TIMEOUT_ms,
                        READ_TIMEOUT_ms);
            }
        };
        return new Async(cacheManager, callback_executor, ASYNC_TIMEOUT_ms)
            .req(make_future, makeCacheKey(url, param, ""), listener, Response.klass, Constants.error_client_response, Constants.http_timeout_response);
	}
	
	/**
	 * 캐시키 생성. 토큰 관련 파라미터와 요청 본문의 token/txid 값은 키에서 제외함
	 * @param url
	 * @param param
	 * @param requestbody
	 * @return MD5 hex string of the key
	 */
	public static String makeCacheKey(final String url, final Map<String,String> param, final String requestbody){
		// A TreeMap sorts the parameters by key, so the same parameters give the same key whatever
		// order the caller's map iterates in. Only the values are appended.
		StringBuilder keyStream = new StringBuilder();
		TreeMap<String, String> sortedParamMap = new TreeMap<String, String>();
		for(String aKey : param.keySet()){
			// Upper-casing with Locale.ENGLISH keeps the test independent of the device locale, so
			// names like "gameToken" or "TOKEN_ID" are always dropped.
			if(!aKey.toUpperCase(Locale.ENGLISH).contains("TOKEN"))
				sortedParamMap.put(aKey, param.get(aKey));
		}
		for(String aKey : sortedParamMap.keySet()){
			keyStream.append(sortedParamMap.get(aKey));
		}
		// quoteReplacement escapes backslashes and dollar signs in the body first. Each pattern
		// then removes a name, a quote, a colon, a quote and the following run of characters up to
		// the next quote or period. For example, {"token":"abc","n":1} becomes {"","n":1}.
		keyStream.append(Matcher.quoteReplacement(requestbody)
				.replaceAll("(t|T)(o|O)(k|K)(e|E)(n|N)(\"|'):(\"|')[^\".]+","")
				.replaceAll("(t|T)(x|X)(i|I)(d|D)(\"|'):(\"|')[^\".]+",""));
		return makeMD5(keyStream.toString());
	}
	
	/**
	 * Each digest byte becomes two lowercase hex digits, high nibble first. Masking with 0xf0
	 * before the shift keeps negative bytes from sign-extending, so the byte 0xA3 yields "a" then
	 * "3" and the full result has 32 characters. getBytes uses the platform default charset.
	 */
	private static String makeMD5(final String param){
		StringBuffer md5 = new StringBuffer();
		MessageDigest msgd;
		try {
			msgd = MessageDigest.getInstance("MD5");
			byte[] bytes = msgd.digest(param.getBytes());
			for(int i=0; i < bytes.length; i++){
				md5.append(Integer.toString((bytes[i]&0xf0) >> 4, 16));
				md5.append(Integer.toString(bytes[i]&0xf, 16));
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "Fail MD5", e);
		}
		return md5.toString();
	}

    /**
     * Making a request to an URL with POST method and get Response data.
     * @param isHttps : set true when you need secure communication between client & server. (https protocol)
     * @param url
     * @param txid
     * @param param : optional query data
     * @param header : the header map to be placed in this request header, optional
     * @param requestBody : request body, optional
     * @return
     */
	public static Response syncPost(final boolean isHttps, final String url, final String txid,
			final Map<String,String> param,
			final Map<String,String> header,
			final String requestBody) {
		Response response;
		try {
            final Future<Response> futureResponse = httpClient.send(
                    "POST", isHttps, url, txid, param, header, requestBody,
                    CONNECTION_TIMEOUT_ms, READ_TIMEOUT_ms
            );
            // get() has no time limit of its own, so the call blocks until the implementation
            // finishes the request. Any exception, including interruption, becomes
            // error_client_response.
            response = futureResponse == null ? Constants.error_client_response : futureResponse.get();
		} catch (final Exception e) {
			Log.e(TAG, "syncPost "+e.getLocalizedMessage(), e);
			response = Constants.error_client_response;
		}
		return response;
	}

    /**
     * Making a request to an URL with GET method and get Response data.
     * @param isHttps : set true when you need secure communication between client & server. (https protocol)
     * @param url
     * @param txid
     * @param param : optional query data
     * @param header : the header map to be placed in this request header, optional
     * @return
     */
	public static Response syncGet(final boolean isHttps, final String url, final String txid,
			final Map<String,String> param,
			final Map<String,String> header){
		Response response;
		try {
            final Future<Response> futureResponse = httpClient.send(
                    "GET", isHttps, url, txid, param, header, null, CONNECTION_TIMEOUT_ms, READ_TIMEOUT_ms
            );
            // Same blocking and error mapping as syncPost, with no body sent.
            response = futureResponse == null ? Constants.error_client_response : futureResponse.get();
		} catch (final Exception e) {
			Log.e(TAG, "syncGet "+e.getLocalizedMessage(), e);
			response = Constants.error_client_response;
		}
		return response;
	}
	
}
