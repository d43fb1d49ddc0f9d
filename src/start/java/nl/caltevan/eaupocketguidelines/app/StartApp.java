package nl.caltevan.eaupocketguidelines.app;

import static nl.caltevan.eaupocketguidelines.app.AppHarness.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.FileOutputStream;

import nl.caltevan.eaupocketguidelines.app.models.Article;
import nl.caltevan.eaupocketguidelines.stub.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs the launcher under Robolectric against the feed stand-in with the
 * sample feed, prints the titles that the list shows and saves a screenshot to target/start.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        FeedServer server = serve(SAMPLE_FEED);
        System.out.println("feed stand-in at " + server.getUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getCount() > 0);
        settle();
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("list shows: " + ((Article) list.getItemAtPosition(i)).getTitle());
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot saved to target/start.png");
        server.stop();
    }
}
