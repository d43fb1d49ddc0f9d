/*
 * Shows the local database's articles in one ListView. The adapter switches between all articles
 * and favorites by the selected tab, and the third tab lays an About fragment over the list.
 * onCreate fills both adapters from the database straight away, then starts the downloads. A
 * successful feed answer and each ACTION_UPDATE_FAVORITES broadcast rebuild both adapters from the
 * database. The activated flag in this activity's preferences is passed to each new adapter; a
 * login or purchase sets the flag and pushes it into the two current adapters.
 */
package nl.caltevan.eaupocketguidelines.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import nl.caltevan.eaupocketguidelines.app.database.ArticleDbHelper;
import nl.caltevan.eaupocketguidelines.app.http.EAUDownloader;
import nl.caltevan.eaupocketguidelines.app.http.N2FError;
import nl.caltevan.eaupocketguidelines.app.http.N2FResponseHandler;
import nl.caltevan.eaupocketguidelines.app.util.PurchaseFragment;

/**
 * The launcher: fetches the feed and the web assets, and shows the guidelines, the favorites and
 * About in three action-bar tabs.
 */
public class MainActivity extends Activity implements ActionBar.TabListener, AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener, LoginFragment.OnDidLoginListener, PurchaseFragment.OnDidPurchaseListener {

    public static final String INTENT_ARTICLE = "nl.caltevan.eau.pocketguidelines.intent.article";
    public static final String ACTION_UPDATE_FAVORITES = "nl.caltevan.eaupocketguidelines.app.UpdateFavorites";
    private static final String PREF_ACTIVATED = "activated";
    /**
     * Tab positions follow the order of the addTab calls in onCreate: guidelines 0, favorites 1,
     * about 2.
     */
    private static final int TAB_FAVORITES = 1;
    private static final int TAB_ABOUT = 2;

    private ArticleDbHelper mArticleDbHelper;
    private ListView mListView;
    private ArticleAdapter mArticleAdapter;
    private ArticleAdapter mFavoritesAdapter;
    /**
     * The About fragment added by the last selection of the About tab; onTabUnselected removes
     * this same instance.
     */
    private About mAbout;

    /**
     * Rebuilds both lists because a favorite change can alter what each of them shows; registered
     * in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mFavoritesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadArticles();
            loadFavorites();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArticleDbHelper = new ArticleDbHelper(this);
        mListView = new ListView(this);
        mListView.setOnItemClickListener(this);
        setContentView(mListView);

        // until the feed answers, the lists show what the database holds
        loadArticles();
        loadFavorites();

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.addTab(actionBar.newTab().setText(R.string.tab_guidelines).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.tab_favorites).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.tab_about).setTabListener(this));

        // RECEIVER_NOT_EXPORTED delivers only broadcasts sent from inside the app.
        registerReceiver(mFavoritesReceiver, new IntentFilter(ACTION_UPDATE_FAVORITES), Context.RECEIVER_NOT_EXPORTED);

        EAUDownloader.copyFonts(this);
        EAUDownloader.downloadCss(this);
        EAUDownloader.downloadJs(this);
        EAUDownloader.downloadJsInit(this);
        EAUDownloader.downloadAbout(this);
        // Only the article download reports back. On success the lists are rebuilt from the
        // database; on failure a toast names the error type and the lists keep what the database
        // held.
        EAUDownloader.startDownloadingArticles(this, new N2FResponseHandler.ResponseListener() {
            @Override
            public void success(Object response) {
                loadArticles();
                loadFavorites();
            }

            @Override
            public void failed(N2FError error) {
                Toast.makeText(MainActivity.this, "download failed - " + error.errorType, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mFavoritesReceiver);
        super.onDestroy();
    }

    private boolean isActivated() {
        // Defaults to false, so the lists start locked until a login or purchase has stored true.
        return getPreferences(MODE_PRIVATE).getBoolean(PREF_ACTIVATED, false);
    }

    private void loadArticles() {
        // Each load builds a new adapter, so a filter typed into the search view does not carry
        // over to the reloaded list.
        mArticleAdapter = new ArticleAdapter(mArticleDbHelper.getAllArticles(), this, isActivated());
        showList();
    }

    private void loadFavorites() {
        mFavoritesAdapter = new ArticleAdapter(mArticleDbHelper.getFavoriteArticles(), this, isActivated());
        showList();
    }

    /**
     * Picks the adapter for the selected tab, falling back to all articles when no tab is
     * selected, as during the first loads in onCreate. Setting the adapter only when it differs
     * keeps the shown list in place: after loadArticles while favorites are shown,
     * mFavoritesAdapter is the same object and nothing is reset.
     */
    private void showList() {
        ActionBar.Tab tab = getActionBar().getSelectedTab();
        ArticleAdapter adapter = tab != null && tab.getPosition() == TAB_FAVORITES ? mFavoritesAdapter : mArticleAdapter;
        if (mListView.getAdapter() != adapter) {
            mListView.setAdapter(adapter);
        }
    }

    /* Tabs */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The list stays the content view but is hidden while a new About fragment is laid over it
        // in android.R.id.content.
        if (tab.getPosition() == TAB_ABOUT) {
            mListView.setVisibility(View.GONE);
            mAbout = About.newInstance();
            ft.add(android.R.id.content, mAbout);
        } else {
            showList();
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (tab.getPosition() == TAB_ABOUT) {
            ft.remove(mAbout);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ArticleActivity.class);
        // The item comes from the clicked list's own adapter, so on the favorites tab the favorite
        // at that position is opened.
        intent.putExtra(INTENT_ARTICLE, ((ArticleAdapter) parent.getAdapter()).getItem(position));
        startActivity(intent);
    }

    /* Menu: search, login and purchase */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_login) {
            new LoginFragment().show(getFragmentManager(), "login");
            return true;
        } else if (item.getItemId() == R.id.menu_purchase) {
            new PurchaseFragment().show(getFragmentManager(), "purchase");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves the submit to the SearchView's default handling; filtering
        // happens as the text changes instead.
        return false;
    }

    /**
     * Filters whichever adapter is shown, so the query applies only to the current tab's list.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        ((ArticleAdapter) mListView.getAdapter()).getFilter().filter(s);
        return true;
    }

    /* The lock */
    private void activate() {
        // Stored in this activity's own preferences and written asynchronously by apply, then
        // pushed into both current adapters so they change without a reload.
        getPreferences(MODE_PRIVATE).edit().putBoolean(PREF_ACTIVATED, true).apply();
        mArticleAdapter.setActivated(true);
        mFavoritesAdapter.setActivated(true);
    }

    @Override
    public void onDidLogin() {
        activate();
    }

    @Override
    public void onDidPurchase() {
        activate();
    }

    @Override
    public void onDidFailPurchase() {
        Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
    }
}
