/*
 * Shows the about text in a WebView inside a fragment. onCreateView inflates the layout and stores
 * the WebView in mWebView before calling loadHtmlString, which needs that field set.
 * loadHtmlString wraps the string from FilesHandler in a small HTML page whose stylesheet and
 * script are named relatively, so they load from the app's files directory, which is passed as the
 * base URL.
 */
package nl.caltevan.eaupocketguidelines.app;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class About extends Fragment {

    private WebView mWebView;

    public static About newInstance() {
        About fragment = new About();
        return fragment;
    }

    /**
     * load the about html into the webview
     */
    private void loadHtmlString() {
        String aboutString = FilesHandler.getAboutString(getActivity());
        // aboutString goes into the page unescaped, so any markup it contains is rendered as HTML.
        String completeHtmlString = "<!DOCTYPE html>"
                + "<html>"
                + "<head><meta charset=\"utf-8\"><meta name=\"format-detection\" content=\"telephone=no\" />"
                + "<link rel=\"stylesheet\" href=\"article_detail.css\">"
                + "<script src=\"jquery-1.11.1.min.js\"></script>"
                + "</head>"
                + "<body>"
                + "<span style=\"font-family: Calibri.ttf; font-size: 14\">" + aboutString + "</span>"
                + "</body>"
                + "</html>";
        Log.i("EAU About", "webview: " + mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The trailing slash makes relative names resolve inside that directory, e.g.
        // article_detail.css becomes <filesDir>/article_detail.css.
        mWebView.loadDataWithBaseURL("file://" + getActivity().getFilesDir().getAbsolutePath() + "/", completeHtmlString,
                                     "text/html", "utf-8", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        Log.i("EAU About", "view inflated: " + v);
        mWebView = (WebView) v.findViewById(R.id.about_webview);
        loadHtmlString();
        return v;
    }
}
