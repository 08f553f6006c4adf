/*
 * Sends a blocking form POST and returns the response body as a String only when the status is
 * 200. The query string is split into name/value pairs that are re-encoded as a UTF-8 form body.
 * Non-200 answers and any failure produce null, and the connection manager is always shut down
 * afterward. Because it blocks for up to the socket timeouts, the caller must not be on the UI
 * thread.
 */
package com.linecorp.ads.sdk.android;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * LINE Ads SDK 테스크를 처리한다.
 * 
 */
public class SyncTaskThread {
	public boolean SDK_DEBUG = false;
	public boolean debug = false;

	/**
	 * For example, q "a=1&b=x=y" yields the pairs (a,1) and (b,x=y), since each piece is split
	 * only at its first "=". A piece without "=" throws and leads to null.
	 */
	public String excute(String url, String q) {
		Util.debug(SDK_DEBUG, "SyncTaskThread.excute");
		Util.debug(SDK_DEBUG, "url=" + url);
		Util.debug(SDK_DEBUG, "query=" + q);

		String result = null;
		HttpClient client = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		try {
			String[] strAry = q.split("&");

			for (int i = 0; i < strAry.length; i++) {
				String[] v = strAry[i].split("=", 2);
				params.add(new BasicNameValuePair(v[0], v[1]));
			}

			HttpParams httpParams = client.getParams();
			// Allows 10000 ms to connect and 10000 ms between reads.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);

			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse res = client.execute(httppost);

			int status = res.getStatusLine().getStatusCode();
			Util.debug(SDK_DEBUG, String.format("HttpClient status=%d", status));

			if (HttpURLConnection.HTTP_OK == status) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				res.getEntity().writeTo(os);

				// Decoded with the platform default charset.
				result = os.toString();
				Util.debug(SDK_DEBUG, "result=" + result);
			} else {
				// The finally block still shuts the client down on this early return.
				return result;
			}

		} catch (Exception e) {
			Util.debug(debug, "HttpClient Exception");
			e.printStackTrace();
		} finally {
			// releases the connection and its pool, whatever the answer was
			client.getConnectionManager().shutdown();
		}

		return result;
	}

}
