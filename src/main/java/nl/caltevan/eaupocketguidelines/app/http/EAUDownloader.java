package nl.caltevan.eaupocketguidelines.app.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import nl.caltevan.eaupocketguidelines.app.FilesHandler;
import nl.caltevan.eaupocketguidelines.app.database.ArticleDbHelper;
import nl.caltevan.eaupocketguidelines.app.models.Article;
import nl.caltevan.eaupocketguidelines.app.models.Image;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static entry points that fetch the guideline feeds and web assets, then store them in the app
 * files directory and the database.
 */
public class EAUDownloader {

	private static final String TAG = "EAUDownloader";

	/**
	 * Download the JSON file with articles.
	 * This includes all images including src, image references, chapters, paragraphs and texts.
	 * @param context The context
	 * @param responseListener
	 */
	public static void startDownloadingArticles(final Context context, final N2FResponseHandler.ResponseListener responseListener) {
		Log.i(TAG, "start downloading articles");
		
		final String path = "article-guideline-json-feed";
		// Only success is overridden here; failures reach the listener through N2FResponseHandler
		// as an N2FError.
		EAUHttpClient.get(path, false, null, new N2FResponseHandler(responseListener) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// called when response HTTP status is "200 OK"
				Log.i(TAG, "success downloading articles");
				
				//parse json into array of articles and images and notify the listener
				JSONArray articleArray = response.optJSONArray("articles");
				ArrayList<Article> articles = new ArrayList<Article>();
				//parse into real objects
				for (int i = 0; i < articleArray.length(); i++) {
					JSONObject attributes = articleArray.optJSONObject(i);
					// The position in the feed becomes the sort order, so the first article gets
					// sortId 0 and the second gets 1.
					Article article = new Article(attributes, i);
					articles.add(article);
				}
				
				JSONArray imageArray = response.optJSONArray("images");
				//download and save images
				EAUDownloader.downloadImages(context, imageArray);
				
				//store into database
				EAUDownloader.syncArticlesWithDatabase(articles, context);
				
				responseListener.success(articles);
			}
		});
		
	}

	/**
	 * Load the article object and update it in the database.
	 * @param articleArray
	 * @param context
	 */
	private static void syncArticlesWithDatabase(ArrayList<Article> articleArray, Context context) {
		// get article db helper
		ArticleDbHelper articleDbHelper = new ArticleDbHelper(context);
		// pass the current article array and let the helper handle the rest
		articleDbHelper.createOrUpdateArticles(articleArray);
	}

	/**
	 * Download the css file.
	 * @param context  The context
	 */
	public static void downloadCss(final Context context) {
		Log.i(TAG, "start downloading css");
		
		final String path = "modules/base/styles/article_detail.css";
		final String[] allowedTypesKey = new String[]{"text/css"};
		// Only a response typed text/css is accepted; any other type goes to onFailure and nothing
		// is saved.
		EAUHttpClient.get(path, false, null, new BinaryHttpResponseHandler(allowedTypesKey) {
			
			@Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		        // called when response HTTP status is "200 OK"
				
				try {
					// Java always supports UTF-8, so this catch is not expected to run; if it did,
					// the css would be saved without the font rule.
					String str = new String(responseBody, "UTF-8");
					// Appends a font rule so pages that use article_detail.css can use Calibri.
					// The relative url expects Calibri.ttf, which copyFonts copies, to sit beside
					// the css file.
					String fontString = "\n@font-face {\n    font-family: 'Calibri';\n    src: url('Calibri.ttf');\n}\n";
					responseBody = (str + fontString).getBytes();
					Log.i(TAG, "string converted");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// Saved under the same name that the article HTML links to.
				FilesHandler.saveFile(responseBody, context, "article_detail.css");
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		        Log.i(TAG, "failed downloading css: " + error.getLocalizedMessage());
		    }
		    
		});
	}

	
	/**
	 * Download the javascript jquery file.
	 * @param context  The context
	 */
	public static void downloadJs(final Context context) {
	    Log.i(TAG, "start downloading js");
		
		// The saved name must stay equal to the script src in Article.getCompleteHtmlString.
		final String path = "modules/base/scripts/jquery-1.11.1.min.js";
		final String[] allowedTypesKey = new String[]{"application/javascript"};
		EAUHttpClient.get(path, false, null, new BinaryHttpResponseHandler(allowedTypesKey) {
			
			@Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		        // called when response HTTP status is "200 OK"
				FilesHandler.saveFile(responseBody, context, "jquery-1.11.1.min.js");
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		        Log.i(TAG, "failed downloading js: " + error.getLocalizedMessage());
		    }
		    
		});
	}
	
	/**
	 * Download the "about" page.
	 * @param context  The context
	 */
	public static void downloadAbout(final Context context) {
	    Log.i(TAG, "start downloading about");
		
		final String path = "about-guideline-json-feed";
		// The response is parsed as JSON, and only its "text" field is written to about.html.
		// Failures are not overridden here.
		EAUHttpClient.get(path, false, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
				String html = response.optString("text");
				
				FilesHandler.saveText(html, context, "about.html");
		    }
		    
		});
	}
	
	/**
	 * Download the javascript init file.
	 * @param context  The context
	 */
	public static void downloadJsInit(final Context context) {
	    Log.i(TAG, "start downloading js");
		
		// Saved as init.js, the script loaded at the end of each article page.
		final String path = "modules/base/scripts/init.js";
		final String[] allowedTypesKey = new String[]{"application/javascript"};
		EAUHttpClient.get(path, false, null, new BinaryHttpResponseHandler(allowedTypesKey) {
			
			@Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		        // called when response HTTP status is "200 OK"
				FilesHandler.saveFile(responseBody, context, "init.js");
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		        Log.i(TAG, "failed downloading js: " + error.getLocalizedMessage());
		    }
		    
		});
	}

	/**
	 * Download all images in the supplied array to the file system.
	 * First start a background request for each image that is not yet on disk.
	 * Then create/update the image objects in the database.
	 * @param context  The context
	 * @param imageArray array of images to download
	 */
	public static void downloadImages(Context context, JSONArray imageArray) {
		
		// Every image in the feed is stored in the database, including ones whose download is
		// skipped or fails.
		ArrayList<Image> images = new ArrayList<Image>();
		
		for (int i = 0; i < imageArray.length(); i++) {
			JSONObject attributes = imageArray.optJSONObject(i);
			Image image = new Image(attributes);
			images.add(image);
			
			//check if file already exists
			File f = new File(context.getFilesDir(), image.getFileName());
			// Only a missing file triggers a download; a file already on disk is never refreshed,
			// even when the feed's image changed.
			if (!f.exists()) {
				//call download
				downloadImage(context, image);
			}
		}
		
		//store into database
		ArticleDbHelper articleDbHelper = new ArticleDbHelper(context);
		articleDbHelper.createOrUpdateImages(images);
	}
	
	/**
	 * Download an image to the file system.
	 * @param context  The context
	 * @param image The image object to be downloaded (and saved)
	 */
	public static void downloadImage(final Context context, final Image image) {
		// A name that resolves outside the files directory is neither requested nor written.
		if (!isInsideFilesDir(context, image.getFileName())) {
			Log.i(TAG, "skipping image with invalid file name: " + image.getFileName());
			return;
		}
		// Responses with any other content type go to onFailure and are not saved.
		final String[] allowedTypesKey = new String[]{"image/png", "image/jpg", "image/jpeg", "image/gif"};
		EAUHttpClient.get(image.getSource(), true, null, new BinaryHttpResponseHandler(allowedTypesKey) {
			
			@Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				FilesHandler.saveFile(responseBody, context, image.getFileName());
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		        Log.i(TAG, "failed downloading image: " + error.getLocalizedMessage());
		    }
		    
		});	
	}
	
	/**
	 * Check that a file name resolves to a location inside the app files directory.
	 */
	private static boolean isInsideFilesDir(Context context, String fileName) {
		// Returns true only when fileName, after "..", "." and symbolic links are resolved, lies
		// strictly below the files directory. Null names fail.
		if (fileName == null) {
			return false;
		}
		try {
			File base = context.getFilesDir().getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			// The trailing separator stops a sibling such as ".../files2" from passing the prefix
			// test. It also makes a name that resolves to the directory itself fail.
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside.
			return false;
		}
	}
	
	/**
	 * Copy the necessary fonts from the assets to the phone-storage.
	 * @param context The context
	 */
	public static void copyFonts(Context context) {
		
		// Calibri.ttf matches the url in the font rule that downloadCss appends to the css.
		FilesHandler.copy(context, "Calibri.ttf");
		FilesHandler.copy(context, "VAGRoundedStd-Bold.otf");
	}
}
