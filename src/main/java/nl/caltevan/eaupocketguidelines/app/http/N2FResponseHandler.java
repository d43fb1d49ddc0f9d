/*
 * Sends every failed JSON request to a ResponseListener as an N2FError. The three library failure
 * callbacks, for a string, array or object body, each discard the body and the throwable and call
 * onFailure(int). Success is not handled here, so a subclass must call listener.success, as
 * startDownloadingArticles does.
 */
package nl.caltevan.eaupocketguidelines.app.http;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class N2FResponseHandler extends JsonHttpResponseHandler {

	public N2FResponseHandler(ResponseListener responseListener){
		super();
		listener = responseListener;
	}
	
	ResponseListener listener = null;
	
	public interface ResponseListener {
		void success(Object response);
		void failed(N2FError error);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String errorResponse, Throwable e) {
		onFailure(statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e,
			JSONArray errorResponse) {
		onFailure(statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e,
			JSONObject errorResponse) {
		onFailure(statusCode);
	}

	
	public void onFailure(int statusCode) {
		N2FError error = new N2FError(statusCode);
		// A handler built with a null listener drops failures without notice.
		if(listener!=null) listener.failed(error);
    }
	
}
