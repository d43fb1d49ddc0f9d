/*
 * Intercepts links in the article WebView whose URL contains openImageFullScreen_. It looks up the
 * image with that id through ArticleDbHelper and opens it in ImageFullscreenActivity under
 * ArticleActivity.INTENT_IMAGE. Other links fall through to the default handling.
 */
package nl.caltevan.eaupocketguidelines.app;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nl.caltevan.eaupocketguidelines.app.database.ArticleDbHelper;
import nl.caltevan.eaupocketguidelines.app.models.Image;

public class ArticleWebViewClient extends WebViewClient {

    private Activity mActivity;

    public ArticleWebViewClient(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("openImageFullScreen_")) {
            // for clicking on an image
            Log.d("EAU WebView", "url: " + url);
            int last = url.lastIndexOf("/");
            // The id is the text after the last slash with the marker removed, e.g.
            // .../openImageFullScreen_12 gives 12; anything non-numeric there makes
            // Integer.valueOf throw.
            int imageId = Integer.valueOf(url.substring(last + 1).replace("openImageFullScreen_", ""));
            ArticleDbHelper articleDbHelper = new ArticleDbHelper(mActivity);
            Image image = articleDbHelper.getImage(imageId);
            Intent intent = new Intent(mActivity, ImageFullscreenActivity.class);
            intent.putExtra(ArticleActivity.INTENT_IMAGE, image);
            mActivity.startActivity(intent);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
