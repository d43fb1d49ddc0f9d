package nl.caltevan.eaupocketguidelines.app.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.loopj.android.http.RequestParams;

/**
 * Static wrapper of the one AsyncHttpClient that talks to the feed server.
 * The server's base URL is the system property "eau.server.url", by default https://auth.example/.
 * Basic auth comes from the system properties "eau.auth.username" and "eau.auth.password".
 */
public class EAUHttpClient {

	public static final String SERVER_URL_PROPERTY = "eau.server.url";
	private static final String DEFAULT_SERVER_URL = "https://auth.example/";

	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * @param absolute false: url is a path relative to the server's base URL; true: url is used as given
	 */
	public static void get(String url, boolean absolute, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(absolute ? url : getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, boolean absolute, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(absolute ? url : getAbsoluteUrl(url), params, responseHandler);
	}

	public static String getAbsoluteUrl(String relativeUrl) {
		return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL) + relativeUrl;
	}

	/**
	 * Readies the client for the https sign-in.
	 */
	public static void setupSSL() {
		client.setSSLSocketFactory(MySSLSocketFactory.getFixedSocketFactory());
	}

	public static void setupBasicAuth() {
		client.setBasicAuth(System.getProperty("eau.auth.username", ""), System.getProperty("eau.auth.password", ""));
	}
}
