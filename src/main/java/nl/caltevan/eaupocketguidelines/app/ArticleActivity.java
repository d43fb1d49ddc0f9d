package nl.caltevan.eaupocketguidelines.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.SearchView;

import nl.caltevan.eaupocketguidelines.app.models.Article;
import nl.caltevan.eaupocketguidelines.app.models.Chapter;
import nl.caltevan.eaupocketguidelines.app.models.Paragraph;
import nl.caltevan.eaupocketguidelines.app.views.TypefaceSpan;

public class ArticleActivity extends Activity implements NavigationDrawerFragment.NavigationDrawerCallbacks, SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    private Article mArticle;
    private static final String TAG = "EAU Article";
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Menu mMenu;
    public static final String INTENT_IMAGE = "nl.caltevan.eaupocketguidelines.intent.image";
    private SearchView mSearchView;
    private boolean isSearching;
    private WebView mWebView;

    /**
     * Make the font for the actionbar title and subtitle custom.
     * Does nothing while no Article has been set.
     */
    @SuppressLint("NewApi")
    private void customActionbarFont() {
        if (mArticle == null) {
            return;
        }
        SpannableString s = new SpannableString(mArticle.getTitle());
        s.setSpan(new TypefaceSpan(this, "VAGRoundedStd-Bold.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, s.length(),
                  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Update the action bar title with the TypefaceSpan instance
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        //set up drawer
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(
                R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        //get article and set it on the drawer
        if (getIntent().hasExtra(MainActivity.INTENT_ARTICLE)) {
            mArticle = getIntent().getParcelableExtra(MainActivity.INTENT_ARTICLE);
            mNavigationDrawerFragment.setArticle(mArticle);
            loadHtmlString();
        } else if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            String query = getIntent().getStringExtra(SearchManager.QUERY);
            mWebView = (WebView) findViewById(R.id.article_webview);
            doMySearch(query);
        }
        customActionbarFont();
    }

    private void loadHtmlString() {
        String completeHtmlString = mArticle.getCompleteHtmlString(this);
        mWebView = (WebView) findViewById(R.id.article_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new ArticleWebViewClient(this));
        mWebView.loadDataWithBaseURL("file://" + getFilesDir().getAbsolutePath() + "/", completeHtmlString, "text/html", "utf-8",
                                     null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Get the intent, verify the action and get the query
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            doMySearch(query);
        }
    }

    private void doMySearch(String query) {
        Log.i(TAG, "query: " + query);
        isSearching = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.findAllAsync(query);
        } else {
            mWebView.findAll(query);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.article, menu);
            customActionbarFont();
            // Associate searchable configuration with the SearchView
            SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            mSearchView =
                    (SearchView) menu.findItem(R.id.menu_search).getActionView();
            mSearchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
            mSearchView.setOnCloseListener(this);
            mSearchView.setSubmitButtonEnabled(true);
            mSearchView.setOnQueryTextListener(this);

            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback from the navigation fragment for when an item is clicked,
     * and here we scroll to that specific chapter in the webview
     *
     * @param chapter
     */
    @Override
    public void onNavigationDrawerItemSelectedChapter(Chapter chapter) {
        mWebView.loadUrl("javascript:document.getElementById('chapter" + chapter.getChapterId() + "').scrollIntoView()");
    }

    /**
     * Callback from the navigation fragment for when an item is clicked,
     * and here we scroll to that specific paragraph in the webview
     *
     * @param paragraph
     */
    @Override
    public void onNavigationDrawerItemSelectedParagraph(Paragraph paragraph) {
        mWebView.loadUrl("javascript:document.getElementById('paragraph" + paragraph.getParagraphId() + "').scrollIntoView()");
    }

    /* SearchView methods */
    @Override
    public boolean onClose() {
        isSearching = false;
        mWebView.clearMatches();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        if (isSearching) {
            mWebView.findNext(true);
        }
        return isSearching;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        if (s.length() == 0) {
            isSearching = false;
        }
        return false;
    }
}
