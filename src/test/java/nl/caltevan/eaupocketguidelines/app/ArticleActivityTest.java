package nl.caltevan.eaupocketguidelines.app;

import static nl.caltevan.eaupocketguidelines.app.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import nl.caltevan.eaupocketguidelines.app.database.ArticleDbHelper;
import nl.caltevan.eaupocketguidelines.app.http.EAUDownloader;
import nl.caltevan.eaupocketguidelines.app.http.N2FError;
import nl.caltevan.eaupocketguidelines.app.http.N2FResponseHandler;
import nl.caltevan.eaupocketguidelines.app.models.Article;
import nl.caltevan.eaupocketguidelines.app.models.Image;
import nl.caltevan.eaupocketguidelines.stub.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    private FeedServer mServer;
    private Article mArticle;
    private ActivityController<ArticleActivity> mController;
    private ArticleActivity mActivity;
    private WebView mWebView;

    @Before
    public void openFirstArticle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        mServer = serve(SAMPLE_FEED);
        // Holds a success or an error alike, so the wait ends either way; a failed download then
        // shows up as an empty article list at get(0).
        final List<Object> answers = new ArrayList<>();
        EAUDownloader.startDownloadingArticles(context, new N2FResponseHandler.ResponseListener() {
            public void success(Object response) {
                answers.add(response);
            }

            public void failed(N2FError error) {
                answers.add(error);
            }
        });
        waitFor(() -> !answers.isEmpty());
        mArticle = new ArticleDbHelper(context).getAllArticles().get(0);
        Intent intent = new Intent(context, ArticleActivity.class).putExtra(MainActivity.INTENT_ARTICLE, mArticle);
        mController = Robolectric.buildActivity(ArticleActivity.class, intent).setup();
        mActivity = mController.get();
        mWebView = mActivity.findViewById(R.id.article_webview);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void opensTheArticlePageWithItsTitle() {
        String html = shadowOf(mWebView).getLastLoadDataWithBaseURL().data;
        // The page must be exactly what the article builds itself, and the title must appear both
        // as its h1 and in the action bar.
        assertEquals(mArticle.getCompleteHtmlString(mActivity), html);
        assertTrue(html.contains("<h1>Urinary Incontinence</h1>"));
        assertEquals("Urinary Incontinence", mActivity.getActionBar().getTitle().toString());
    }

    @Test
    public void drawerScrollsToChapterAndParagraph() {
        ExpandableListView toc = (ExpandableListView) mActivity.getFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        // With every group collapsed, flat position 1 is the second chapter, whose id 12 ends up
        // in the scroll target.
        toc.performItemClick(null, 1, 0);
        assertEquals("javascript:document.getElementById('chapter12').scrollIntoView()", shadowOf(mWebView).getLastLoadedUrl());

        toc.expandGroup(0);
        // the untitled paragraph 112 is left out of the contents
        assertEquals(1, toc.getExpandableListAdapter().getChildrenCount(0));
        // Once group 0 is expanded, its one child takes flat position 1, so the same click now
        // hits paragraph 111.
        toc.performItemClick(null, 1, 0);
        assertEquals("javascript:document.getElementById('paragraph111').scrollIntoView()", shadowOf(mWebView).getLastLoadedUrl());
    }

    @Test
    public void searchFindsNextMatchUntilClosed() {
        // Submit returns false before a search intent arrives, true after ACTION_SEARCH with the
        // same query, and false again once onClose ends the search.
        assertFalse(mActivity.onQueryTextSubmit("history"));
        mController.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "history"));
        assertTrue(mActivity.onQueryTextSubmit("history"));
        mActivity.onClose();
        assertFalse(mActivity.onQueryTextSubmit("history"));

        // a search that starts the screen without an article searches its page too
        ArticleActivity started = Robolectric.buildActivity(ArticleActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "history")).setup().get();
        assertTrue(started.onQueryTextSubmit("history"));
    }

    /**
     * Waits for the figure file to be downloaded, follows the page's image link and opens the
     * started intent's screen. It then checks the Image passed along, the title and the decoded
     * 64-pixel-wide bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // legacy graphics can't decode a file into a drawable
    public void imageLinkOpensTheImageFullScreen() throws Exception {
        waitFor(() -> new java.io.File(mActivity.getFilesDir(), "figure1.png").length() > 0);
        // The WebViewClient takes over this URL by returning true and starts the full-screen
        // activity instead of loading it.
        assertTrue(shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView,
                "file://" + mActivity.getFilesDir() + "/openImageFullScreen_1"));
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        Image image = intent.getParcelableExtra(ArticleActivity.INTENT_IMAGE);
        assertEquals("figure1.png", image.getFileName());

        ImageFullscreenActivity fullscreen = Robolectric.buildActivity(ImageFullscreenActivity.class, intent).setup().get();
        assertEquals("Figure 1", fullscreen.getTitle().toString());
        BitmapDrawable shown = (BitmapDrawable) ((android.widget.ImageView) fullscreen.findViewById(R.id.image_fullscreen)).getDrawable();
        assertEquals(64, shown.getBitmap().getWidth());
    }
}
