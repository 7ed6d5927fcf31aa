package app.badge;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves share pictures to the app's own Pictures folder (no storage permission needed) and finds
 * their files.
 */
public class ImageUtils {

    /**
     * Saves bitmap to the app's Pictures folder and returns its file Uri, or null on failure. With
     * recycle the bitmap is recycled afterwards.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean recycle) {
        if (bitmap == null) return null;
        String name = System.currentTimeMillis() + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
        Uri uri = null;
        try {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) dir = context.getFilesDir();
            File file = new File(dir, name);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            out.close();
            uri = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
        }
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return uri;
    }

    /** The file path behind a file:// Uri, or null. */
    public static String getPath(Context context, Uri uri) {
        return uri == null ? null : uri.getPath();
    }
}
