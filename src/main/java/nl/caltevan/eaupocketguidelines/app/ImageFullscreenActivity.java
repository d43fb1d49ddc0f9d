/*
 * Shows one image full screen. It reads the Image parcelled under ArticleActivity.INTENT_IMAGE,
 * loads its file from the app's files directory into a TouchImageView and uses its title as the
 * activity title.
 */
package nl.caltevan.eaupocketguidelines.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import nl.caltevan.eaupocketguidelines.app.models.Image;
import nl.caltevan.eaupocketguidelines.app.views.TouchImageView;

public class ImageFullscreenActivity extends Activity {

    private Image mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_fullscreen);
        mImage = getIntent().getParcelableExtra(ArticleActivity.INTENT_IMAGE);

        File file = new File(this.getFilesDir(), mImage.getFileName());
        Uri file_uri = Uri.fromFile(file);

        TouchImageView imageView = (TouchImageView) findViewById(R.id.image_fullscreen);
        imageView.setImageURI(file_uri);

        // A null or empty title leaves the default activity title in place.
        if (mImage.getTitle() != null && mImage.getTitle().length() > 0) {
            setTitle(mImage.getTitle());
        }
    }
}
