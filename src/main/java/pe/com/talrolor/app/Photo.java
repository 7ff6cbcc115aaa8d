/*
 * Shows one article's photo in a window flagged secure, taking the article id, extension and
 * display options from the launching intent in onCreate and then calling loadImage. loadImage
 * shows the cached image file when it exists; otherwise it hides the content behind a loader,
 * downloads the file into the gallery directory and reveals the content from the download callback
 * whether or not the download worked. When launched with ADD set to true, the add button returns
 * the article's extras to the caller with RESULT_OK and FROM_PHOTO set, then closes the screen.
 */
package pe.com.talrolor.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;

import java.io.File;

import pe.com.talrolor.app.adapters.ArtFinderAdapter;
import pe.com.talrolor.app.util.CofesaLoader;
import pe.com.talrolor.app.util.DownloadImages;
import pe.com.talrolor.app.util.Downloader;
import pe.com.talrolor.app.util.OnAsyncResponse;
import pe.com.talrolor.app.util.Soucer;

public class Photo extends BaseActivity {

    /**
     * Intent extra keys: ADD turns on the add button, FROM_PHOTO is put as true in the returned
     * result, and IS_WARNING shows the warning icon.
     */
    public static final String ADD = "ADD";
    public static final String FROM_PHOTO = "from_photo";
    public static final String IS_WARNING = "is_warning";

    /**
     * Article id and file extension from the intent; loadImage uses both to find the cached file
     * and to build the download URL, and the add button returns ida.
     */
    private String ida, ext;

    private boolean add = false;
    private boolean fromPedido = false;

    ActivityResultLauncher<Intent> searchResultLauncher;


    private ImageView imgView, ivWarning, ivRepStock;
    private LinearLayout llPhotoContent;
    private Button btnAddToPedido;
    CofesaLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        setInsets(R.id.llPhoto);

        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setActionBar(this, getLayoutInflater(), getSupportActionBar());

        loader = new CofesaLoader(this);

        Intent intent = getIntent();
        ida = intent.getStringExtra("ARTICULO_ID");
        ext = intent.getStringExtra("ARTICULO_EXT");

        if(intent.hasExtra(ADD)) {
            add = intent.getBooleanExtra(ADD, false);
        }

        if(intent.hasExtra("from_pedido")) {
            fromPedido = intent.getBooleanExtra("from_pedido", false);
        }

        Log.e("Photo.fromPedido", String.valueOf(fromPedido));

        llPhotoContent = findViewById(R.id.llPhotoContent);
        imgView = findViewById(R.id.viewPhoto);

        btnAddToPedido = findViewById(R.id.btnAddToPedido);

        ivWarning = findViewById(R.id.ivWarning);
        ivRepStock = findViewById(R.id.ivRepStock);

        if(intent.getBooleanExtra(IS_WARNING, false)) {
            ivWarning.setVisibility(View.VISIBLE);
        }

        if(intent.getBooleanExtra("REPOSICION_STOCK", false)) {
            ivRepStock.setVisibility(View.VISIBLE);
        }

        // These values are read once here and captured by the listener, so the result carries
        // exactly what the caller passed; missing extras come back as 0, false or null.
        if(add) {

            final float stock = intent.getFloatExtra("ARTICULO_STOCK", 0.0f);
            final float handupStock = intent.getFloatExtra("ARTICULO_HANDUP_STOCK", 0.0f);
            Log.e("Photo.handupStock: ", "" + handupStock);
            final String cat = intent.getStringExtra("ARTICULO_CAT");
            final int tipo = intent.getIntExtra("ARTICULO_TIPO", 0);
            final String codigo = intent.getStringExtra("ARTICULO_CODIGO");
            final float precio = intent.getFloatExtra("ARTICULO_PRECIO", 0.0f);
            final boolean impDir = intent.getBooleanExtra("IMPORTACION_DIRECTA", false);
            Log.e("photo.oncreate.impDir", String.valueOf(impDir));

            btnAddToPedido.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("add.fromPedido", String.valueOf(fromPedido));
                    Intent oIntent = new Intent();
                    oIntent.putExtra("ARTICULO_ID", ida);
                    oIntent.putExtra("ARTICULO_STOCK", stock);
                    oIntent.putExtra("ARTICULO_HANDUP_STOCK", handupStock);
                    oIntent.putExtra("ARTICULO_CAT", cat);
                    oIntent.putExtra("ARTICULO_TIPO", tipo);
                    oIntent.putExtra("ARTICULO_CODIGO", codigo);
                    oIntent.putExtra("ARTICULO_PRECIO", precio);
                    oIntent.putExtra("IMPORTACION_DIRECTA", impDir);
                    // FROM_PHOTO marks the result so the caller can tell it came from this screen.
                    oIntent.putExtra(FROM_PHOTO, true);
                    setResult(RESULT_OK, oIntent);
                    finish();
                }
            });
        } else {
            btnAddToPedido.setVisibility(View.GONE);
        }

        // Runs last because it uses imgView, llPhotoContent and loader, which are all set above.
        loadImage();

    }

    private void loadImage() {

        File file = ArtFinderAdapter.getFileFromArt(this, this.ida, this.ext);
        // A cached file is decoded and shown at once, with no loader and no network call.
        if(file.exists()) {
            imgView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        } else {
            Soucer.setIP(this);
            // The loader stays up and the content stays hidden until one of the download callbacks
            // runs.
            loader.show();
            llPhotoContent.setVisibility(View.GONE);
            String url = DownloadImages.getURL(this, this.ida, this.ext, "webarticles");
            Log.e("urlImage",url);

            File galleryDir = ArtFinderAdapter.getGalleryDir(this);
            File photo = new File(galleryDir, this.ida + "." + this.ext);
            Downloader.download(url, photo, new OnAsyncResponse<Downloader.Result>() {
                @Override
                public void onSuccess(Downloader.Result response) {
                    // Only SUCCESS decodes the saved file; any other result still reveals the
                    // content, leaving the image view without a photo.
                    if(response == Downloader.Result.SUCCESS) {
                        Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
                        imgView.setImageBitmap(bitmap);
                    }
                    llPhotoContent.setVisibility(View.VISIBLE);
                    loader.cancel();
                }

                @Override
                public void onFailure(Exception e) {
                    // A failed download reveals the content without a photo, as above.
                    llPhotoContent.setVisibility(View.VISIBLE);
                    loader.cancel();
                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen without setting a result, so the caller gets
        // RESULT_CANCELED rather than the article.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
