/*
 * Stand-in for the platform's AndroidHttpClient (android.net.http), gone from the SDK since
 * version 23. It hands on to Apache httpclient 4.5.
 */
package android.net.http;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;

/**
 * An HTTP client with a user agent and 60 second timeouts that follows no redirects. Close it when
 * done.
 */
public final class AndroidHttpClient {

	private static final int TIMEOUT = 60 * 1000;

	private final DefaultHttpClient mDelegate;

	private AndroidHttpClient(DefaultHttpClient delegate) {
		mDelegate = delegate;
	}

	/**
	 * @param userAgent sent as User-Agent; null sends the library's own
	 */
	public static AndroidHttpClient newInstance(String userAgent, Context context) {
		HttpParams params = new BasicHttpParams();
		if (userAgent != null) {
			params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		}
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		return new AndroidHttpClient(new DefaultHttpClient(params));
	}

	/**
	 * @return the parameters the client reads on each request
	 */
	public HttpParams getParams() {
		return mDelegate.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return mDelegate.execute(request);
	}

	/**
	 * Releases the client's connections.
	 */
	public void close() {
		mDelegate.getConnectionManager().shutdown();
	}
}
