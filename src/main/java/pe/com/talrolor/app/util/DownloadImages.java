package pe.com.talrolor.app.util;

import android.content.Context;

public class DownloadImages {

    /**
     * The address of a gallery file: for example id "123", ext "png" and folder "webarticles" give
     * http://&lt;ip&gt;:8082/gallery/webarticles/123.png.
     */
    public static String getURL(Context context, String ida, String ext, String folder) {
        return getURL(context, ida + "." + ext, folder);
    }

    static String getURL(Context context, String name, String folder) {
        return Soucer.getBaseUrl(context) + "/gallery/" + folder + "/" + name;
    }
}
