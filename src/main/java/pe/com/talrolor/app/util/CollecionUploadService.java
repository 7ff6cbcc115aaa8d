/*
 * Fetches the collection JSON through Soucer. It then downloads the portada images, followed by
 * the inicial image, into the "coleccion" folder, one file at a time. On success it writes the
 * paths to portada-gallery.txt and inicial-gallery.txt and sets the statics in MainActivity and
 * DialogInit. It also sends a message with what = 1 to the Messenger from the start Intent. Any
 * failure only stops this start, and the Messenger is not told.
 */
package pe.com.talrolor.app.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

import pe.com.talrolor.app.MainActivity;

/**
 * Downloads the collection's portada images and its initial image, keeps their paths for the
 * next start and tells the splash with what = 1.
 */
public class CollecionUploadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The starter must put a Messenger under this key; it is the only channel back to the
        // splash.
        Messenger messenger = intent.getParcelableExtra("initial_upload_service");
        new Soucer(this).getColeccion(new OnAsyncResponse<String>() {
            @Override
            public void onSuccess(String json) {
                // Invalid JSON goes through the same failure path, which stops this start.
                if (!Str.isJsonValid(json)) {
                    onFailure(new Exception("Respuesta no válida"));
                    return;
                }
                JsonObject coleccion = JsonParser.parseString(json).getAsJsonObject();
                JsonArray portada = coleccion.getAsJsonArray("portada");
                // The initial image goes last, after the portada images.
                String[] names = new String[portada.size() + 1];
                // For example, portada ["a.jpg", "b.jpg"] with inicial "c.jpg" gives names [a.jpg,
                // b.jpg, c.jpg]. Downloader returns paths in that same order.
                for (int i = 0; i < portada.size(); i++) names[i] = portada.get(i).getAsString();
                names[portada.size()] = coleccion.get("inicial").getAsString();
                Downloader.downloadAll(CollecionUploadService.this, "coleccion", names, new OnAsyncResponse<String[]>() {
                    @Override
                    public void onSuccess(String[] paths) {
                        // Takes the first portada.size() paths, so in the example paths 0 and 1
                        // become the gallery and path 2 is the initial image. The copy detaches
                        // the list from the array.
                        ArrayList<String> gallery = new ArrayList<>(Arrays.asList(paths).subList(0, portada.size()));
                        String inicial = paths[portada.size()];
                        // The return values of write are ignored, so a failed write still leaves
                        // the in-memory values set below.
                        Filer.write(CollecionUploadService.this, "portada-gallery.txt", new Gson().toJson(gallery));
                        Filer.write(CollecionUploadService.this, "inicial-gallery.txt", inicial);
                        // The list is assigned before ploading becomes false, so MainActivity,
                        // which checks both, never sees ploading false with a list that isn't
                        // there yet.
                        MainActivity.portadaGallery = gallery;
                        MainActivity.ploading = false;
                        DialogInit.inicialImgPath = inicial;
                        try {
                            // what = 1 with no target handler. RemoteException means the receiving
                            // side is gone; it is only logged.
                            messenger.send(Message.obtain(null, 1));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // stopSelf(startId) stops the service only if no later start has arrived.
                        stopSelf(startId);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        stopSelf(startId);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                stopSelf(startId);
            }
        });
        // Returns at once; all the work continues through the asynchronous callbacks.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
