/*
 * Robolectric tests that start MainActivity against a local FeedServer and drive its list, menu,
 * dialogs, navigation tabs and favorite stars, checking the list, the toasts and the database.
 * With the sample feed, the locked list holds two articles; logging in with an account added to
 * the server, or owning the unlock SKU through IabHelper.setOwnedForTest, shows all three. The
 * server and the owned SKU outlive a single activity: start() reuses the server on a second call,
 * and tearDown removes the SKU because IabHelper keeps owned SKUs in a static set that later tests
 * would otherwise inherit.
 */
package nl.caltevan.eaupocketguidelines.app;

import static nl.caltevan.eaupocketguidelines.app.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;

import java.io.File;

import nl.caltevan.eaupocketguidelines.app.database.ArticleDbHelper;
import nl.caltevan.eaupocketguidelines.app.models.Article;
import nl.caltevan.eaupocketguidelines.app.util.IabHelper;
import nl.caltevan.eaupocketguidelines.stub.FeedServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String SKU_UNLOCK = "nl.caltevan.eaupocketguidelines.unlock";
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();
    private FeedServer mServer;
    private MainActivity mActivity;
    private ListView mList;

    @After
    public void tearDown() {
        IabHelper.setOwnedForTest(SKU_UNLOCK, false);
        mServer.stop();
    }

    /**
     * Starts a server only on the first call, so a second start() brings up a fresh activity on
     * the same server and its accounts; the list is taken as the content view's first child.
     */
    private void start(File feed) throws Exception {
        if (mServer == null) {
            mServer = serve(feed);
        }
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mList = (ListView) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void startWithSampleFeed() throws Exception {
        start(SAMPLE_FEED);
        // Waits for the feed download to fill the list before any test asserts on it.
        waitFor(() -> mList.getCount() > 0);
    }

    /**
     * Clicks the item through the activity's shadow, lets pending work run, and returns the newest
     * dialog, taken to be the one the click opened.
     */
    private Dialog open(int menuItem) throws Exception {
        assertTrue(shadowOf(mActivity).clickMenuItem(menuItem));
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private void login(String username, String password) throws Exception {
        Dialog dialog = open(R.id.menu_login);
        ((EditText) dialog.findViewById(R.id.dialog_login_username)).setText(username);
        ((EditText) dialog.findViewById(R.id.dialog_login_password)).setText(password);
        // The click only starts the login, so callers wait for its effect on the list or on a
        // toast.
        dialog.findViewById(R.id.dialog_login_login).performClick();
    }

    @Test
    public void lockedListShowsTwoAndAllAfterLogin() throws Exception {
        startWithSampleFeed();
        // While locked, the list holds two of the sample feed's three articles, with Urolithiasis
        // at position 1.
        assertEquals(2, mList.getCount());
        assertEquals("Urolithiasis", ((Article) mList.getItemAtPosition(1)).getTitle());

        mServer.addAccount("doctor", "s3cret");
        login("doctor", "s3cret");
        waitFor(() -> mList.getCount() == 3);
        // the unlock is kept for the next start
        start(SAMPLE_FEED);
        // No wait is used here: the second activity must show three rows as soon as setup()
        // returns.
        assertEquals(3, mList.getCount());
    }

    @Test
    public void wrongPasswordKeepsTheListLocked() throws Exception {
        startWithSampleFeed();
        mServer.addAccount("doctor", "s3cret");
        login("doctor", "guess");
        // A wrong password leads to a toast starting with "login failed", and the list stays at
        // two rows.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("login failed"));
        assertEquals(2, mList.getCount());
    }

    @Test
    public void failedFeedShowsItsErrorType() throws Exception {
        start(mTemp.getRoot());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is a fixed prefix followed by the N2FErrorType name.
        assertEquals("download failed - N2FErrorRecordNotFound", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFiltersByTitle() throws Exception {
        startWithSampleFeed();
        RoboMenu menu = new RoboMenu(mActivity);
        // The options menu is built into a RoboMenu by hand to reach the SearchView; the query
        // LITH still matches Urolithiasis despite the difference in case.
        mActivity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        search.setQuery("LITH", false);
        waitFor(() -> mList.getCount() == 1);
        assertEquals("Urolithiasis", ((Article) mList.getItemAtPosition(0)).getTitle());
    }

    private ImageButton star(int row) throws Exception {
        // Waits until the list has created enough row views, since getChildAt only returns rows
        // that exist as views.
        waitFor(() -> mList.getChildCount() > row);
        return (ImageButton) mList.getChildAt(row).findViewById(R.id.row_article_favorite_button);
    }

    private int starShown(int row) throws Exception {
        // Returns the resource id the star's drawable was created from, so tests can tell
        // favorites from favorites_marked.
        return shadowOf(star(row).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void favoriteIsStoredAndShownInFavorites() throws Exception {
        startWithSampleFeed();
        star(1).performClick();
        // The database already holds the favorite right after the click, while the star's drawable
        // is waited for.
        assertEquals("Urolithiasis", new ArticleDbHelper(mActivity).getFavoriteArticles().get(0).getTitle());
        waitFor(() -> starShown(1) == R.drawable.favorites_marked);

        // Navigation item 1 lists favorites only.
        mActivity.getActionBar().setSelectedNavigationItem(1);
        waitFor(() -> mList.getCount() == 1);
        assertEquals("Urolithiasis", ((Article) mList.getItemAtPosition(0)).getTitle());

        // unmarked on Favorites, the star on Guidelines follows
        star(0).performClick();
        // Unmarking on the Favorites tab removes the row there; back on tab 0, the Guidelines star
        // must show unmarked.
        waitFor(() -> mList.getCount() == 0);
        mActivity.getActionBar().setSelectedNavigationItem(0);
        waitFor(() -> starShown(1) == R.drawable.favorites);
    }

    @Test
    public void aboutTabShowsTheSavedText() throws Exception {
        startWithSampleFeed();
        // The about text is a file written during the download, so the tab is opened only once
        // that file exists.
        waitFor(() -> new File(mActivity.getFilesDir(), "about.html").exists());
        mActivity.getActionBar().setSelectedNavigationItem(2);
        settle();
        WebView about = (WebView) mActivity.getFragmentManager().findFragmentById(android.R.id.content).getView();
        // The tab's fragment view is a WebView, and its loaded data is checked for text from the
        // sample feed.
        assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("The pocket guidelines of this sample feed"));
    }

    @Test
    public void tapOpensTheArticle() throws Exception {
        startWithSampleFeed();
        // Clicking position 1 must start ArticleActivity with the Urolithiasis article as a
        // parcelable extra.
        mList.performItemClick(null, 1, 0);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Urolithiasis", ((Article) intent.getParcelableExtra(MainActivity.INTENT_ARTICLE)).getTitle());
    }

    @Test
    public void unpaidPurchaseFailsAndStaysLocked() throws Exception {
        startWithSampleFeed();
        Button purchase = open(R.id.menu_purchase).findViewById(R.id.dialog_purchase_purchase);
        assertTrue(purchase.isEnabled());
        // IabHelper answers every purchase flow with a billing failure, so a "purchase failed"
        // toast appears and the list keeps two rows.
        purchase.performClick();
        waitFor(() -> "purchase failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, mList.getCount());
    }

    @Test
    public void ownedUnlockDismissesAndUnlocks() throws Exception {
        startWithSampleFeed();
        // The SKU is marked owned before the dialog opens, so the inventory answer includes it;
        // the dialog is already dismissed and the list unlocked once open() returns.
        IabHelper.setOwnedForTest(SKU_UNLOCK, true);
        Dialog dialog = open(R.id.menu_purchase);
        assertFalse(dialog.isShowing());
        assertEquals(3, mList.getCount());
    }
}
