/*
 * Base for Callable tasks that perform one HTTP request and yield a value of type V. The protected
 * fields hold the request settings (scheme flag, timeouts, txid, URL, method, headers, body and
 * query parameters) for call() to use, and call() itself is left to subclasses. A static helper
 * turns a response stream into text.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
abstract class AbstractHttpClientThread<V> implements Callable<V>  {

	private static final String TAG = LGEnsure.assertNotNull(AbstractHttpClientThread.class.getName());
	
	protected final static String prefixHttp = "http";
	protected final static String prefixHttps = "https";
	protected final static String schemeSeparater = "://";
	
	protected boolean isHttps;
	protected long connectionTimerMillis;
	protected long readTimerMillis;
	
	@Nullable
	protected String txid;
	@Nullable
	protected String reqUrl;
	
	@Nullable
	protected String reqMethod;
	@Nullable
	protected Map<String,String> header;
	@Nullable
	protected String requestBody;
	
	@Nullable
	protected Map<String,String> param;
	
	@Override
	@Nullable
	public abstract V call() throws Exception;	
	
	/**
	 * Reads line by line and appends "\n" after each line, so "a\r\nb" becomes "a\nb\n":
	 * terminators are normalized and a non-empty result always ends with a newline. The reader
	 * uses the platform default charset. A read error is logged and the text read up to that point
	 * is returned. The stream is closed in the finally block whether or not reading succeeded.
	 */
	public static String convertStreamToString(final InputStream is) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			while((line=reader.readLine()) != null){
				sb.append(line+"\n");
			}
		} catch (final IOException e) {
			Log.e(TAG, e.toString(),e);
		} finally {
			try {
				is.close();
			} catch (final IOException e) {
				Log.e(TAG, e.toString(),e);
			}
		}
		Log.d(TAG, "is finished.");
		return LGEnsure.notNull(sb.toString(), "");
	}
}
