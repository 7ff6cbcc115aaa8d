/*
 * onStartCommand asks Soucer for the list of video names and keeps those with no file of that name
 * in filesDir/videos. It passes them to Downloader.downloadAll under "videos". The single callback
 * done receives both the download result and a failure of the list request, and both of its
 * methods call stopSelf(startId).
 */
package pe.com.talrolor.app.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;

/**
 * Downloads the listed videos that are not yet in the app's files.
 */
public class VideosService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        OnAsyncResponse<String[]> done = new OnAsyncResponse<String[]>() {
            @Override
            public void onSuccess(String[] paths) {
                stopSelf(startId);
            }

            @Override
            public void onFailure(Exception e) {
                stopSelf(startId);
            }
        };
        new Soucer(this).getVideos(new OnAsyncResponse<String>() {
            @Override
            public void onSuccess(String json) {
                ArrayList<String> missing = new ArrayList<>();
                // An invalid answer still reaches downloadAll with an empty array, so the stop
                // then waits on that call's answer.
                if (Str.isJsonValid(json)) {
                    JsonArray videos = JsonParser.parseString(json).getAsJsonArray();
                    File dir = new File(getFilesDir(), "videos");
                    for (int i = 0; i < videos.size(); i++) {
                        String name = videos.get(i).getAsString();
                        // Presence is checked by name only; a file already there is not downloaded
                        // again.
                        if (!new File(dir, name).exists()) missing.add(name);
                    }
                }
                Downloader.downloadAll(VideosService.this, "videos", missing.toArray(new String[0]), done);
            }

            @Override
            public void onFailure(Exception e) {
                done.onFailure(e);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
