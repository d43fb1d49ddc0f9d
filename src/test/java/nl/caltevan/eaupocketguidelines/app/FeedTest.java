/*
 * Robolectric tests that drive EAUDownloader and EAUHttpClient against a local FeedServer, then
 * check what ended up in ArticleDbHelper, in the app's files folder or at the shared response
 * listener. Each test first serves a feed folder and keeps the server in mServer so the @After
 * method can stop it, then starts a download and waits for its asynchronous answer. Successes and
 * failures both land in mAnswers: a success adds the response object, a failure adds only its
 * N2FErrorType, so error assertions compare enum values rather than N2FError objects.
 */
package nl.caltevan.eaupocketguidelines.app;

import static nl.caltevan.eaupocketguidelines.app.AppHarness.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nl.caltevan.eaupocketguidelines.app.database.ArticleDbHelper;
import nl.caltevan.eaupocketguidelines.app.http.EAUDownloader;
import nl.caltevan.eaupocketguidelines.app.http.EAUHttpClient;
import nl.caltevan.eaupocketguidelines.app.http.N2FError;
import nl.caltevan.eaupocketguidelines.app.http.N2FResponseHandler;
import nl.caltevan.eaupocketguidelines.app.models.Article;
import nl.caltevan.eaupocketguidelines.app.models.Chapter;
import nl.caltevan.eaupocketguidelines.app.models.Image;
import nl.caltevan.eaupocketguidelines.stub.FeedServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener's callbacks and read by the tests, which clear it before a request
     * and then look at index 0.
     */
    private final List<Object> mAnswers = new ArrayList<>();
    private FeedServer mServer;

    private final N2FResponseHandler.ResponseListener mListener = new N2FResponseHandler.ResponseListener() {
        public void success(Object response) {
            mAnswers.add(response);
        }

        public void failed(N2FError error) {
            mAnswers.add(error.errorType);
        }
    };

    /**
     * Stops only the server the test assigned last; a test that serves twice stops its first
     * server itself.
     */
    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * Clearing first makes the wait below end on this download's answer, not on one left from an
     * earlier fetch; it returns after the first answer, whether success or failure.
     */
    private void fetchArticles() throws Exception {
        mAnswers.clear();
        EAUDownloader.startDownloadingArticles(mContext, mListener);
        waitFor(() -> !mAnswers.isEmpty());
    }

    private File filesDir(String name) {
        return new File(mContext.getFilesDir(), name);
    }

    @Test
    public void feedIsStoredInSortOrderWithItsImage() throws Exception {
        mServer = serve(SAMPLE_FEED);
        fetchArticles();
        // The success answer is a list, and its size of 3 matches the number of articles stored
        // below.
        assertEquals(3, ((List<?>) mAnswers.get(0)).size());

        List<Article> articles = new ArticleDbHelper(mContext).getAllArticles();
        assertEquals(3, articles.size());
        // The first stored article lists chapter 11 before chapter 12, and its first paragraph is
        // titled Aim.
        Chapter intro = articles.get(0).getChapters().get(0);
        assertEquals(11, intro.getChapterId());
        assertEquals(12, articles.get(0).getChapters().get(1).getChapterId());
        assertEquals("Aim", intro.getParagraphs().get(0).getTitle());
        // The second paragraph's HTML must wrap the figure in a link named openImageFullScreen_1
        // and point src at the local file name rather than at the server.
        String figure = intro.getParagraphs().get(1).getText();
        assertTrue(figure.contains("<a href=\"openImageFullScreen_1\">"));
        assertTrue(figure.contains("src=\"figure1.png\""));
        // The image file is polled for rather than checked at once because it may still be
        // downloading after the listener has answered.
        waitFor(() -> filesDir("figure1.png").length() > 0);
    }

    @Test
    public void storingAgainUpdatesAndKeepsTheFavorite() throws Exception {
        mServer = serve(SAMPLE_FEED);
        fetchArticles();
        ArticleDbHelper db = new ArticleDbHelper(mContext);
        // Article index 1 is marked favorite in the database before the second fetch, to see
        // whether storing again keeps the mark.
        Article second = db.getAllArticles().get(1);
        second.setFavorite(true);
        db.toggleArticleFavorite(second);
        // Stopped here because mServer is about to be replaced and stopServer only stops the last
        // one.
        mServer.stop();

        // the same feed with a new title and article 1's chapters swapped
        JSONObject feed = new JSONObject(new String(Files.readAllBytes(new File(SAMPLE_FEED, "article-guideline-json-feed").toPath())));
        // Builds a changed copy of the sample feed: article 1 gets a new title and article 0's two
        // chapters are put in reverse order, then it is written to the temporary folder under the
        // same feed file name and served from there.
        JSONArray articles = feed.getJSONArray("articles");
        articles.getJSONObject(1).put("title", "Urolithiasis 2015");
        JSONArray chapters = articles.getJSONObject(0).getJSONArray("chapters");
        articles.getJSONObject(0).put("chapters", new JSONArray().put(chapters.get(1)).put(chapters.get(0)));
        Files.write(mTemp.newFile("article-guideline-json-feed").toPath(), feed.toString().getBytes());
        mServer = serve(mTemp.getRoot());
        fetchArticles();

        List<Article> stored = db.getAllArticles();
        assertEquals(3, stored.size());
        // Chapter 12 now comes first, so the new order replaced the stored one instead of being
        // merged, and that chapter still has its 2 paragraphs.
        assertEquals(12, stored.get(0).getChapters().get(0).getChapterId());
        assertEquals(2, stored.get(0).getChapters().get(0).getParagraphs().size());
        // Exactly one favorite remains and it carries the new title, so updating the article kept
        // its favorite flag.
        List<Article> favorites = db.getFavoriteArticles();
        assertEquals(1, favorites.size());
        assertEquals("Urolithiasis 2015", favorites.get(0).getTitle());
    }

    @Test
    public void articleSurvivesAParcel() throws Exception {
        mServer = serve(SAMPLE_FEED);
        fetchArticles();
        Article article = new ArticleDbHelper(mContext).getAllArticles().get(0);
        // The parcel is rewound to position 0 before reading; otherwise createFromParcel would
        // start reading at the end of the written data.
        Parcel parcel = Parcel.obtain();
        article.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Article copy = Article.CREATOR.createFromParcel(parcel);

        // Comparing the full HTML checks every chapter and paragraph in one assertion, and a
        // paragraph id deeper in the tree is compared on its own.
        assertEquals(article.getCompleteHtmlString(mContext), copy.getCompleteHtmlString(mContext));
        assertEquals(article.getChapters().get(1).getParagraphs().get(1).getParagraphId(),
                copy.getChapters().get(1).getParagraphs().get(1).getParagraphId());
    }

    @Test
    public void notFoundAndUnauthorizedReachFailed() throws Exception {
        // An empty temporary folder is served, so the feed request finds no file, gets a 404 and
        // reaches failed as N2FErrorRecordNotFound.
        mServer = serve(mTemp.getRoot());
        fetchArticles();
        assertEquals(N2FError.N2FErrorType.N2FErrorRecordNotFound, mAnswers.get(0));

        mAnswers.clear();
        // No account has been added to the server, so userAuthentication.json answers 401 whatever
        // the request carries, which reaches failed as N2FErrorUnauthorized.
        EAUHttpClient.get("userAuthentication.json", false, null, new N2FResponseHandler(mListener));
        waitFor(() -> !mAnswers.isEmpty());
        assertEquals(N2FError.N2FErrorType.N2FErrorUnauthorized, mAnswers.get(0));
    }

    @Test
    public void cssIsSavedWithTheFontRule() throws Exception {
        mServer = serve(SAMPLE_FEED);
        // downloadCss takes no listener, so the test waits for the file to appear.
        EAUDownloader.downloadCss(mContext);
        waitFor(() -> filesDir("article_detail.css").exists());
        String css = new String(Files.readAllBytes(filesDir("article_detail.css").toPath()));
        assertTrue(css.startsWith("/* Sample stylesheet"));
        // The saved sheet must be the served one with an @font-face rule for Calibri.ttf appended
        // at the very end.
        assertTrue(css.endsWith("@font-face {\n    font-family: 'Calibri';\n    src: url('Calibri.ttf');\n}\n"));
    }

    @Test
    public void imagesOfAnotherTypeOrOutsideTheFilesFolderAreNotSaved() throws Exception {
        mServer = serve(SAMPLE_FEED);
        // Three requests: a file name that climbs out of the files folder, a png name whose source
        // is a css file, and a normal image.
        EAUDownloader.downloadImage(mContext, image("../outside.png", "images/figure1.png"));
        EAUDownloader.downloadImage(mContext, image("wrongtype.png", "modules/base/styles/article_detail.css"));
        EAUDownloader.downloadImage(mContext, image("figure1.png", "images/figure1.png"));
        waitFor(() -> filesDir("figure1.png").exists());
        // The good image arriving does not prove the other two were refused, so settle() is called
        // before the absence checks to let the earlier downloads have their turn.
        settle();
        assertFalse(filesDir("wrongtype.png").exists());
        assertFalse(new File(mContext.getFilesDir().getParentFile(), "outside.png").exists());
    }

    /**
     * Builds an Image from a JSON object with id, fileName and source, where source is an absolute
     * URL on the current server; all three images share id 9.
     */
    private Image image(String fileName, String path) throws Exception {
        return new Image(new JSONObject().put("id", 9).put("fileName", fileName).put("source", mServer.getUrl() + path));
    }

    @Test
    public void fontsAreCopiedIntoTheFilesFolder() throws Exception {
        mServer = serve(SAMPLE_FEED);
        EAUDownloader.copyFonts(mContext);
        // The asset files are resolved against the working directory the tests run in, and only
        // their lengths are compared.
        assertEquals(new File("src/main/assets/Calibri.ttf").length(), filesDir("Calibri.ttf").length());
        assertEquals(new File("src/main/assets/VAGRoundedStd-Bold.otf").length(), filesDir("VAGRoundedStd-Bold.otf").length());
    }
}
