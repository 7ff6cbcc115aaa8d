/*
 * Resolves article photo files inside a "gallery" folder under the app's private files directory.
 * Each lookup creates that folder if it is missing, then builds an id.ext file there or decodes a
 * given file into a Bitmap.
 */
package pe.com.talrolor.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Where the catalogue's article photos are kept on disk.
 */
public class ArtFinderAdapter {

    public static File getGalleryDir(Context context) {
        File dir = new File(context.getFilesDir(), "gallery");
        // The result is ignored; mkdirs returns false both on failure and when the folder already
        // exists.
        dir.mkdirs();
        return dir;
    }

    public static File getFileFromArt(Context context, String id, String ext) {
        // For example, id "123" with ext "jpg" gives files/gallery/123.jpg.
        return new File(getGalleryDir(context), id + "." + ext);
    }

    public static Bitmap getBitmapFromArt(File file) {
        // Returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
