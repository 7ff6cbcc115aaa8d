package pe.com.talrolor.app.util;

import android.content.Context;

public class DownLogos {

    /**
     * Downloads the banks' logos; onSuccess gets the local paths in the order of logos.
     */
    public static void downloadAll(Context context, String[] logos, OnAsyncResponse<String[]> callback) {
        Downloader.downloadAll(context, "logos", logos, callback);
    }
}
