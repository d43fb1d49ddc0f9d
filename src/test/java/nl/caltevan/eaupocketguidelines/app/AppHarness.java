package nl.caltevan.eaupocketguidelines.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import nl.caltevan.eaupocketguidelines.app.http.EAUHttpClient;
import nl.caltevan.eaupocketguidelines.stub.FeedServer;

/** Starts the feed stand-in and runs the main looper until the app's answers came. */
class AppHarness {

    static final File SAMPLE_FEED = new File("stubs/feed");

    static FeedServer serve(File feed) throws Exception {
        FeedServer server = new FeedServer(feed);
        System.setProperty(EAUHttpClient.SERVER_URL_PROPERTY, server.getUrl());
        return server;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a while, for answers that must not come. */
    static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
