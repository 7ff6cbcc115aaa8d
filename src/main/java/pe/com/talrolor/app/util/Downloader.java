package pe.com.talrolor.app.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a file on a background thread and answers on the main thread.
 */
public class Downloader {

    public enum Result { SUCCESS, ERROR }

    /**
     * Writes the body to file on HTTP 200 (SUCCESS); another status gives ERROR and leaves no
     * file; an exception goes to onFailure.
     */
    public static void download(String url, File file, OnAsyncResponse<Result> callback) {
        Soucer.EXECUTOR.execute(() -> {
            try {
                HttpURLConnection connection = Soucer.open(url);
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    Soucer.copy(in, out);
                } catch (Exception e) {
                    file.delete();
                    throw e;
                }
                Soucer.MAIN.post(() -> callback.onSuccess(Result.SUCCESS));
            } catch (Soucer.HttpStatusException e) {
                Soucer.MAIN.post(() -> callback.onSuccess(Result.ERROR));
            } catch (Exception e) {
                Soucer.MAIN.post(() -> callback.onFailure(e));
            }
        });
    }

    /**
     * Downloads each named file of a gallery folder, one after another, into the same folder
     * under the app's files, then gives the local paths in the same order. Fails at the first
     * file that can't be had.
     */
    public static void downloadAll(Context context, String folder, String[] names, OnAsyncResponse<String[]> callback) {
        downloadFrom(context, folder, names, new String[names.length], 0, callback);
    }

    private static void downloadFrom(Context context, String folder, String[] names, String[] paths, int i, OnAsyncResponse<String[]> callback) {
        if (i == names.length) {
            callback.onSuccess(paths);
            return;
        }
        File file = new File(new File(context.getFilesDir(), folder), names[i]);
        download(DownloadImages.getURL(context, names[i], folder), file, new OnAsyncResponse<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result == Result.SUCCESS) {
                    paths[i] = file.getAbsolutePath();
                    downloadFrom(context, folder, names, paths, i + 1, callback);
                } else {
                    callback.onFailure(new Exception("No se pudo descargar " + names[i]));
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }
}
