/*
 * onStartCommand asks Soucer for the catalogue with an empty search term. From the JSON array it
 * gets, it builds a list of "id.ext" names for articles flagged imagen == 1 whose file
 * ArtFinderAdapter does not find on disk, and hands that list to downloadFrom. downloadFrom starts
 * the next download only from the callback of the one before, so the list, the index and startId
 * are the only state carried along. The service stops through stopSelf(startId) once the index
 * reaches the end or the catalogue request fails.
 */
package pe.com.talrolor.app.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;

import pe.com.talrolor.app.adapters.ArtFinderAdapter;

/**
 * Downloads the catalogue photos missing on disk, one after another, and broadcasts
 * "upload_catalog_item" with "ida_ext" for each one that arrives.
 */
public class ImagesServices extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Soucer(this).newSearchCatalogo("", new OnAsyncResponse<String>() {
            @Override
            public void onSuccess(String json) {
                ArrayList<String> missing = new ArrayList<>();
                if (Str.isJsonValid(json)) {
                    JsonArray articulos = JsonParser.parseString(json).getAsJsonArray();
                    for (int i = 0; i < articulos.size(); i++) {
                        JsonObject art = articulos.get(i).getAsJsonObject();
                        String id = art.get("id").getAsString(), ext = art.get("ext").getAsString();
                        // The contains check queues a name only once: two entries with id 0000101
                        // and ext png add "0000101.png" a single time.
                        if (art.get("imagen").getAsInt() == 1 && !missing.contains(id + "." + ext)
                                && !ArtFinderAdapter.getFileFromArt(ImagesServices.this, id, ext).exists()) {
                            missing.add(id + "." + ext);
                        }
                    }
                }
                downloadFrom(missing, 0, startId);
            }

            @Override
            public void onFailure(Exception e) {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * Recurses through the download callbacks: with 3 names it runs i = 0, 1 and 2, and at i == 3
     * it stops the service. stopSelf(startId) ends the service only if no later start has arrived.
     */
    private void downloadFrom(ArrayList<String> idaExts, int i, int startId) {
        if (i == idaExts.size()) {
            stopSelf(startId);
            return;
        }
        String idaExt = idaExts.get(i);
        File file = new File(ArtFinderAdapter.getGalleryDir(this), idaExt);
        Downloader.download(DownloadImages.getURL(this, idaExt, "webarticles"), file, new OnAsyncResponse<Downloader.Result>() {
            @Override
            public void onSuccess(Downloader.Result result) {
                if (result == Downloader.Result.SUCCESS) {
                    Intent uploaded = new Intent("upload_catalog_item");
                    uploaded.putExtra("ida_ext", idaExt);
                    // setPackage limits the broadcast to receivers in this app.
                    uploaded.setPackage(getPackageName());
                    sendBroadcast(uploaded);
                }
                downloadFrom(idaExts, i + 1, startId);
            }

            @Override
            public void onFailure(Exception e) {
                // A failed file is skipped, not retried, so the queue still reaches its end and
                // the stop.
                downloadFrom(idaExts, i + 1, startId);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
