package nl.caltevan.eaupocketguidelines.app;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes the files of the app files directory: downloaded assets, the about text and
 * the fonts copied from the assets.
 */
public class FilesHandler {

    private static final String TAG = "EAU FilesHandler";

    public static void saveFile(byte[] data, Context context, String name) {
        try {
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name));
            out.write(data);
            out.close();
            Log.i(TAG, "saved " + name);
        } catch (IOException e) {
            Log.e(TAG, "could not save " + name, e);
        }
    }

    public static void saveText(String text, Context context, String name) {
        saveFile(text.getBytes(), context, name);
    }

    /**
     * Copy the asset of this name into the files directory.
     */
    public static void copy(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            saveFile(readAll(in), context, name);
        } catch (IOException e) {
            Log.e(TAG, "could not copy " + name, e);
        }
    }

    /**
     * @return the saved about text, or an empty string before it has been downloaded
     */
    public static String getAboutString(Context context) {
        try {
            return new String(readAll(new FileInputStream(new File(context.getFilesDir(), "about.html"))));
        } catch (IOException e) {
            Log.i(TAG, "no about text yet");
            return "";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }
}
