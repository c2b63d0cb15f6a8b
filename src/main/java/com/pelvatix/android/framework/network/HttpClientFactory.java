package com.pelvatix.android.framework.network;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.pelvatix.android.framework.network.constant.TimeoutConstants;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Class HttpClientFactory.
 * Note: AndroidHttpClient has since been deprecated.
 */
public class HttpClientFactory {

	/** The client. */
	private static DefaultHttpClient client;

	/**
	 * Gets the thread safe client.
	 *
	 * @return the thread safe client
	 */
	public static synchronized DefaultHttpClient getThreadSafeClient(final Context context) {

		// The first client built is kept in a static field and returned to every later caller; the
		// context passed on later calls is not used.
		if (client != null) {
			return client;
		}

		if (client == null) {
			// The same parameters and schemes, over a connection manager that serves several
			// threads at once.
			DefaultHttpClient single = getNonThreadSafeClient(context);
			HttpParams httpParams = single.getParams();
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams,
					single.getConnectionManager().getSchemeRegistry()), httpParams);
		}
		return client;
	}

	/**
	 * Returns a new DefaultHttpClient configured with the user agent and the
	 * connection and read timeouts.
	 * 
	 * @return an DefaultHttpClient
	 */
	public static DefaultHttpClient getNonThreadSafeClient(final Context context) {
		// Each call builds a new client with its own parameters, so changes made to one client do
		// not reach another.
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter(CoreProtocolPNames.USER_AGENT, getApplicationUserAgent(context));
		// Both timeouts are in milliseconds: 15000 is 15 seconds to connect, 60000 is 60 seconds
		// waiting for data.
		HttpConnectionParams.setConnectionTimeout(httpParams, TimeoutConstants.CONNECT_TIMEOUT); // about 15 seconds
		HttpConnectionParams.setSoTimeout(httpParams, TimeoutConstants.READ_TIMEOUT); // 1 min
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * Returns an AndroidHttpClient.
	 * The caller must call {@link AndroidHttpClient#close()} to release the
	 * client once it has been finished with.
	 * 
	 * @return an AndroidHttpClient
	 */
	public static AndroidHttpClient getAndroidHttpClient(final Context context) {
		AndroidHttpClient androidHttpClient = AndroidHttpClient.newInstance(getApplicationUserAgent(context), context);
		HttpParams httpParams = androidHttpClient.getParams();
		// Set after newInstance, so these replace the timeouts that newInstance put on the
		// instance's parameters.
		HttpConnectionParams.setConnectionTimeout(httpParams, TimeoutConstants.CONNECT_TIMEOUT); // about 15 seconds
		HttpConnectionParams.setSoTimeout(httpParams, TimeoutConstants.READ_TIMEOUT); // 1 min
		return androidHttpClient;
	}

	/*
	 * Returns the system "http.agent" property, used as the "User-Agent" of the HTTP requests.
	 */
	public static String getApplicationUserAgent(final Context context) {
		// The context is not used. The value comes from the JVM property, so it is null when
		// "http.agent" is unset.
		return System.getProperty("http.agent");
	}
}
