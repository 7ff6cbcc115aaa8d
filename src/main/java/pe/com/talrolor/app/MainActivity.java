/*
 * Shows the collection title and, once CollecionUploadService has finished, one full-width image
 * per portada path. The images are read only in onCreate, so images that finish downloading later
 * appear only when the activity is created again. The button opens Catalog.
 */
package pe.com.talrolor.app;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pe.com.talrolor.app.util.Str;

/**
 * The panel: the collection's title and portada images, and the way into the catalogue.
 */
public class MainActivity extends BaseActivity {

    /**
     * True until the portada images are on disk, listed in portadaGallery.
     */
    public static boolean ploading = true;
    /**
     * Local file paths in the server's portada order, set by CollecionUploadService together with
     * ploading.
     */
    public static ArrayList<String> portadaGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setInsets(R.id.llMain);
        setActionBar(this, getLayoutInflater(), getSupportActionBar(), false);

        TextView tvColTitle = findViewById(R.id.tvColTitle);
        // colTitle is a static field that starts as null, so the value goes through Str.ifNull
        // before display.
        tvColTitle.setText(Str.ifNull(Coleccion.colTitle));

        // Both checks are needed: the list is assigned just before ploading becomes false, and it
        // stays null until then.
        if (!ploading && portadaGallery != null) {
            LinearLayout llPortada = findViewById(R.id.llPortada);
            for (String path : portadaGallery) {
                ImageView iv = new ImageView(this);
                iv.setAdjustViewBounds(true);
                // BitmapFactory.decodeFile returns null for a missing or unreadable file, which
                // leaves that ImageView empty.
                iv.setImageBitmap(BitmapFactory.decodeFile(path));
                llPortada.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }

        findViewById(R.id.btnCatalogo).setOnClickListener(v -> startActivity(new Intent(this, Catalog.class)));
    }
}
