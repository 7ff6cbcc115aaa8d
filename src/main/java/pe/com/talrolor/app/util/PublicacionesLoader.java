/*
 * upload chains two asynchronous steps. Soucer.getPublicaciones returns the list as JSON, Gson
 * turns it into Publicacion objects, and Downloader.downloadAll fetches each item's getImagen()
 * into "publicidad". Only after both steps succeed does the callback get the items, each with its
 * path set; a failure in either step goes straight to callback.onFailure.
 */
package pe.com.talrolor.app.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import pe.com.talrolor.app.entities.Publicacion;

/**
 * Fetches the publicaciones and downloads their images.
 */
public class PublicacionesLoader {

    private final Context context;

    public PublicacionesLoader(Context context) {
        this.context = context;
    }

    public void upload(OnAsyncResponse<ArrayList<Publicacion>> callback) {
        new Soucer(context).getPublicaciones(new OnAsyncResponse<String>() {
            @Override
            public void onSuccess(String json) {
                // Anything but a JSON object or array fails here, before Gson parses it.
                if (!Str.isJsonValid(json)) {
                    callback.onFailure(new Exception("Respuesta no válida"));
                    return;
                }
                ArrayList<Publicacion> items = new Gson().fromJson(json, new TypeToken<ArrayList<Publicacion>>() {}.getType());
                String[] imagenes = new String[items.size()];
                for (int i = 0; i < imagenes.length; i++) imagenes[i] = items.get(i).getImagen();
                Downloader.downloadAll(context, "publicidad", imagenes, new OnAsyncResponse<String[]>() {
                    @Override
                    public void onSuccess(String[] paths) {
                        // Paths are matched to items by index, so this relies on paths keeping the
                        // order of imagenes.
                        for (int i = 0; i < paths.length; i++) items.get(i).setPath(paths[i]);
                        callback.onSuccess(items);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }
}
