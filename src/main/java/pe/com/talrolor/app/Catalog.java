/*
 * Shows a searchable catalog of articles grouped by design and passes the chosen article on to the
 * order screen. Each change to the query box calls search, which asks Soucer for matching
 * articles. It groups the JSON answer into Diseno objects keyed by design id and gives them to a
 * new DisenosAdapter. An article picked through the photo screen, the advanced search screen or
 * addToPedido travels as a set of ARTICULO_* intent extras. fromPedido decides whether the article
 * is returned as this activity's result or opens Pedido, and the catalog then finishes. The
 * activity publishes itself in Global.catalog while it exists, and noLoadeds holds image views
 * whose files the refresh button can retry.
 */
package pe.com.talrolor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import pe.com.talrolor.app.adapters.ArtFinderAdapter;
import pe.com.talrolor.app.adapters.DisenosAdapter;
import pe.com.talrolor.app.entities.Articulo;
import pe.com.talrolor.app.entities.Diseno;
import pe.com.talrolor.app.entities.User;
import pe.com.talrolor.app.util.Aviso;
import pe.com.talrolor.app.util.CofesaLoader;
import pe.com.talrolor.app.util.Global;
import pe.com.talrolor.app.util.OnAsyncResponse;
import pe.com.talrolor.app.util.Soucer;
import pe.com.talrolor.app.util.Str;

public class Catalog extends BaseActivity {

    /**
     * True when the caller sent a true from_pedido extra; a chosen article is then returned with
     * setResult instead of opening a new Pedido screen. It stays false when the extra is absent.
     */
    private boolean fromPedido = false;

    private EditText etQuery;
    private Button btnRefresh, btnAdvanced;
    private ListView lvDisenos;

    /**
     * Runs the catalog search requests; it is created in onCreate before the first search uses it.
     */
    private Soucer soucer;

    /**
     * photoResultLauncher receives the article picked in Photo and advancedLauncher the one picked
     * in Advanced. Both are registered in onCreate, because the activity result API needs them
     * registered before the activity starts.
     */
    private ActivityResultLauncher<Intent> photoResultLauncher;
    private ActivityResultLauncher<Intent> advancedLauncher;

    private DisenosAdapter adapter;

    /**
     * Designs from the last accepted search, keyed by design id in the order each id first
     * appeared. The map is rebuilt from scratch for every accepted response.
     */
    LinkedHashMap<String, Diseno> allDisenos;
    /**
     * Image views still waiting for their file, keyed by the path that refreshPhotos checks. The
     * field is public and is replaced with an empty map at the start of every search, so views
     * waiting from an older list are dropped.
     */
    public LinkedHashMap<String, ImageView> noLoadeds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);
        setInsets(R.id.llCatalog);
        setActionBar(this, getLayoutInflater(), getSupportActionBar());

        this.soucer = new Soucer(this);

        this.etQuery = findViewById(R.id.etQuery);
        this.btnRefresh = findViewById(R.id.btnRefresh);
        this.btnAdvanced = findViewById(R.id.btnAdvanced);
        this.lvDisenos = findViewById(R.id.lvDisenos);

        this.etQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke starts a new search with the trimmed text and no loader dialog.
                // Only the answer for the text still in the box replaces the list.
                String val = etQuery.getText().toString().trim();
                search(val);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        this.btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPhotos();
            }
        });

        Intent i = getIntent();

        // fromPedido changes only when the caller actually sent the extra.
        if(i.hasExtra("from_pedido")) {
            this.fromPedido = i.getBooleanExtra("from_pedido", false);
            Log.e("Catalog.onCreate.fromPedido", String.valueOf(this.fromPedido));
        }

        // The first load uses an empty query and shows the loader dialog. Its answer is accepted
        // only if the box is still empty when it arrives.
        search("", true);

        // Shared static reference to this activity; onDestroy sets it back to null.
        Global.catalog = this;

        this.photoResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only a RESULT_OK answer is used. The extras are rebuilt into an Articulo
                        // with 0 or false defaults. Fields not read here, such as the extension,
                        // minimum stock and stock replacement flag, keep a new Articulo's values
                        // when getArtIntent forwards it.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();

                            Articulo art = new Articulo();
                            art.setId(data.getStringExtra("ARTICULO_ID"));
                            art.setCodigo(data.getStringExtra("ARTICULO_CODIGO"));
                            art.setStock(data.getFloatExtra("ARTICULO_STOCK", 0));
                            art.setHandupStock(data.getFloatExtra("ARTICULO_HANDUP_STOCK", 0));
                            art.setHandupAuto(data.getBooleanExtra("ARTICULO_HANDUP_AUTO", false));
                            art.setCategoria(data.getStringExtra("ARTICULO_CAT"));
                            art.setTipo(data.getIntExtra("ARTICULO_TIPO", 0));
                            art.setPrecio(data.getFloatExtra("ARTICULO_PRECIO", 0));
                            art.setImportacionDirecta(data.getBooleanExtra("IMPORTACION_DIRECTA", false));

                            addToPedido(art);
                        }
                    }
                });

        this.advancedLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {

                            Log.e("result", "advancedLauncher");

                            Intent data = result.getData();

                            // A RESULT_OK answer without data leaves the catalog open.
                            if(data != null) {

                                Intent i;

                                // In result mode a bare intent carries the extras back; otherwise
                                // an explicit intent opens Pedido. The catalog finishes in both
                                // cases.
                                if (fromPedido) {
                                    i = new Intent();
                                } else {
                                    i = new Intent(Catalog.this, Pedido.class);
                                }

                                // The extras are copied one by one rather than through an
                                // Articulo, so ARTICULO_EXT and REPOSICION_STOCK are not passed on
                                // from Advanced.
                                i.putExtra("ARTICULO_ID", data.getStringExtra("ARTICULO_ID"));
                                i.putExtra("ARTICULO_STOCK", data.getFloatExtra("ARTICULO_STOCK", 0));
                                i.putExtra("ARTICULO_HANDUP_STOCK", data.getFloatExtra("ARTICULO_HANDUP_STOCK", 0));
                                i.putExtra("ARTICULO_HANDUP_AUTO", data.getBooleanExtra("ARTICULO_HANDUP_AUTO", false));
                                i.putExtra("ARTICULO_CAT", data.getStringExtra("ARTICULO_CAT"));
                                i.putExtra("ARTICULO_TIPO", data.getIntExtra("ARTICULO_TIPO", 0));
                                i.putExtra("ARTICULO_CODIGO", data.getStringExtra("ARTICULO_CODIGO"));
                                i.putExtra("ARTICULO_PRECIO", data.getFloatExtra("ARTICULO_PRECIO", 0));
                                i.putExtra("IMPORTACION_DIRECTA", data.getBooleanExtra("IMPORTACION_DIRECTA", false));

                                if(fromPedido) {
                                    setResult(Activity.RESULT_OK, i);
                                } else {
                                    startActivity(i);
                                }

                                finish();
                            }
                        }
                    }
                });

        showAdvanced();

    }

    /**
     * Shows and wires the Advanced button only when the user has at least one of the five catalog
     * flags; otherwise the button keeps its layout visibility. Global.user must already be set,
     * since its flags are read without a null check. The current fromPedido value goes to Advanced
     * so its answer fits the mode this catalog is in.
     */
    private void showAdvanced() {

        User u = Global.user;

        Log.e("user", new Gson().toJson(u));

        if (u.isCvUso() || u.isCvTipo() || u.isCvLinea() || u.isCvImpDir() || u.isCvNuevo()) {

            this.btnAdvanced.setVisibility(View.VISIBLE);

            this.btnAdvanced.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Catalog.this, Advanced.class);
                    i.putExtra("from_pedido", fromPedido);
                    advancedLauncher.launch(i);
                }
            });

        }

    }

    public boolean getFromPedido() {
        return this.fromPedido;
    }

    /**
     * Older result path: only a RESULT_OK answer to request code 1 that carries a from_photo extra
     * is handled. Its nine article extras are copied into a new intent, returned as this
     * activity's result, and the catalog finishes. Any other answer is ignored once the base class
     * has seen it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        Log.e("onActivityResult", "1");

        if(resultCode == Activity.RESULT_OK) {

            if (requestCode == 1) {

                Log.e("onActivityResult", "2");

                if (intent.hasExtra("from_photo")) {

                    String artId = intent.getStringExtra("ARTICULO_ID");
                    float artStock = intent.getFloatExtra("ARTICULO_STOCK", 0.0f);
                    float artHandupStock = intent.getFloatExtra("ARTICULO_HANDUP_STOCK", 0);
                    boolean artHandupAuto = intent.getBooleanExtra("ARTICULO_HANDUP_AUTO", false);
                    String artCat = intent.getStringExtra("ARTICULO_CAT");
                    int artTipo = intent.getIntExtra("ARTICULO_TIPO", 0);
                    String artCodigo = intent.getStringExtra("ARTICULO_CODIGO");
                    float artPrecio = intent.getFloatExtra("ARTICULO_PRECIO", 0);
                    boolean importacionDirecta = intent.getBooleanExtra("IMPORTACION_DIRECTA", false);

                    Intent i = new Intent(this, Pedido.class);
                    i.putExtra("ARTICULO_ID", artId);
                    i.putExtra("ARTICULO_STOCK", artStock);
                    i.putExtra("ARTICULO_HANDUP_STOCK", artHandupStock);
                    i.putExtra("ARTICULO_HANDUP_AUTO", artHandupAuto);
                    i.putExtra("ARTICULO_CAT", artCat);
                    i.putExtra("ARTICULO_TIPO", artTipo);
                    i.putExtra("ARTICULO_CODIGO", artCodigo);
                    i.putExtra("ARTICULO_PRECIO", artPrecio);
                    i.putExtra("IMPORTACION_DIRECTA", importacionDirecta);

                    setResult(Activity.RESULT_OK, i);

                    finish();
                }
            }
        }
    }

    /**
     * Search without the loader dialog, as used on every keystroke.
     */
    private void search(String query) {
        this.search(query, false);
    }

    /**
     * Refresh is disabled while a request is running and re-enabled in both callbacks. noLoadeds
     * and Global.images are reset before the request, so they start empty even when the response
     * is later discarded.
     */
    private void search(String query, boolean showLoader) {

        this.btnRefresh.setEnabled(false);
        this.btnRefresh.setAlpha(0.5f);

        this.noLoadeds = new LinkedHashMap<>();

        // A dialog is created on every call but shown only when showLoader is set.
        CofesaLoader dialog = new CofesaLoader(this);

        if(showLoader) {
            dialog.show();
        }

        Global.images = new HashMap<>();

        // The callbacks capture this call's query, which the staleness check below compares with
        // the box.
        soucer.newSearchCatalogo(query, new OnAsyncResponse<String>() {
            @Override
            public void onSuccess(String data) {

                // If the response is not valid JSON, or answers a query that is no longer the
                // box's text, the current list stays as it is, but the loader and the refresh
                // button are still restored below.
                if(Str.isJsonValid(data) && query.equals(etQuery.getText().toString().trim())) {

                    Log.e("json", "valid");

                    // Expects a JSON array of article objects, each holding a nested diseno
                    // object. Every field read below must be present with a matching type.
                    allDisenos = new LinkedHashMap<>();

                    JsonArray jsonArray = JsonParser.parseString(data).getAsJsonArray();
                    int len = jsonArray.size();

                    for(int i=0; i<len; i++) {

                        JsonObject artJson = jsonArray.get(i).getAsJsonObject();
                        JsonObject disenoJson = artJson.get("diseno").getAsJsonObject();

                        String disenoId = disenoJson.get("id").getAsString();
                        String disenoNombre = disenoJson.get("diseno").getAsString();
                        boolean disenoNuevo = disenoJson.get("nuevo").getAsBoolean();
                        boolean disenoImpDir = disenoJson.get("importacionDirecta").getAsBoolean();

                        String articuloId = artJson.get("id").getAsString();
                        String articuloCodigo = artJson.get("codigo").getAsString();
                        float articuloStock = artJson.get("stock").getAsFloat();
                        float articuloStockMin = artJson.get("stockMin").getAsFloat();
                        boolean articuloRepStock = artJson.get("repStock").getAsBoolean();
                        float articuloHandupStock = artJson.get("handupStock").getAsFloat();
                        boolean articuloHandupAuto = artJson.get("handupAuto").getAsBoolean();
                        float articuloPrecio = artJson.get("precio").getAsFloat();
                        int articuloImagen = artJson.get("imagen").getAsInt();
                        String articuloExt = artJson.get("ext").getAsString();
                        String articuloCategoria = artJson.get("categoria").getAsString();
                        int articuloTipo = artJson.get("tipo").getAsInt();

                        Articulo art = new Articulo();
                        art.setId(articuloId);
                        art.setCodigo(articuloCodigo);
                        art.setStock(articuloStock);
                        art.setStockMin(articuloStockMin);
                        art.setHandupStock(articuloHandupStock);
                        art.setHandupAuto(articuloHandupAuto);
                        art.setPrecio(articuloPrecio);
                        art.setImagen(articuloImagen);
                        art.setExt(articuloExt);
                        art.setCategoria(articuloCategoria);
                        art.setTipo(articuloTipo);
                        // An article's direct-import flag comes from its design object, not from
                        // the article's own JSON.
                        art.setImportacionDirecta(disenoImpDir);
                        art.setRepStock(articuloRepStock);

                        ArrayList<Articulo> articulos;

                        Diseno ref = null;

                        // Group articles under their design, keeping arrival order
                        if (allDisenos.containsKey(disenoId)) {

                            ref = allDisenos.get(disenoId);
                            articulos = ref.getArticulos();

                        } else {

                            // A design's name, new flag and import flag come from the first
                            // article seen with its id; later articles only add to its list. For
                            // example, with A1 in design 7, A2 in design 9 and A3 in design 7, the
                            // map ends as 7 with A1 and A3, then 9 with A2.
                            ref = new Diseno();
                            ref.setDescripcion(disenoNombre);
                            ref.setNuevo(disenoNuevo);
                            ref.setImportacionDirecta(disenoImpDir);

                            articulos = new ArrayList<>();
                            ref.setArticulos(articulos);
                        }

                        articulos.add(art);
                        ref.setArticulos(articulos);

                        allDisenos.put(disenoId, ref);
                    }

                    // The adapter gets a snapshot list in first-seen design order. The one it
                    // replaces stops listening for photos.
                    if (adapter != null) adapter.unregister();
                    adapter = new DisenosAdapter(Catalog.this, new ArrayList<>(allDisenos.values()));
                    lvDisenos.setAdapter(adapter);

                }

                // The loader is cancelled only if this call showed it. The button is restored
                // whether or not the response was accepted.
                if(showLoader) {
                    dialog.cancel();
                }

                btnRefresh.setEnabled(true);
                btnRefresh.setAlpha(1f);

            }

            @Override
            public void onFailure(Exception e) {

                // A failed request cancels the dialog whether or not it was shown, restores the
                // button and shows an error notice. The current list stays as it is.
                dialog.cancel();

                btnRefresh.setEnabled(true);
                btnRefresh.setAlpha(1f);
                Aviso.show(Catalog.this, "No se pudo completar la búsqueda");

            }
        });

    }

    /**
     * Writes eleven article extras into the given intent and returns that same intent, so it
     * serves both explicit Pedido intents and bare result intents. Its keys match those the
     * launchers read back, plus ARTICULO_EXT and REPOSICION_STOCK.
     */
    private Intent getArtIntent(Intent i, Articulo art) {
        i.putExtra("ARTICULO_ID", art.getId());
        i.putExtra("ARTICULO_STOCK", art.getStock());
        i.putExtra("ARTICULO_HANDUP_STOCK", art.getHandupStock());
        i.putExtra("ARTICULO_HANDUP_AUTO", art.isHandupAuto());
        i.putExtra("ARTICULO_CAT", art.getCategoria());
        i.putExtra("ARTICULO_TIPO", art.getTipo());
        i.putExtra("ARTICULO_CODIGO", art.getCodigo());
        i.putExtra("ARTICULO_PRECIO", art.getPrecio());
        i.putExtra("ARTICULO_EXT", art.getExt());
        i.putExtra("IMPORTACION_DIRECTA", art.isImportacionDirecta());
        i.putExtra("REPOSICION_STOCK", art.isRepStock());

        return i;
    }

    /**
     * Opens Photo for one article with its extras plus three flags; onlyView travels under the
     * is_warning key. The fromPedido argument is sent as given, apart from this activity's own
     * field. An OK answer comes back to photoResultLauncher and ends in addToPedido.
     */
    public void go2Photo(Articulo art, boolean onlyView, boolean add, boolean fromPedido) {

        Intent i = getArtIntent(new Intent(this, Photo.class), art);

        i.putExtra("ADD", add);
        i.putExtra("from_pedido", fromPedido);
        i.putExtra("is_warning", onlyView);

        this.photoResultLauncher.launch(i); // Lanzas Photo.
    }

    /**
     * Hands the article on and closes the catalog: as the OK result when opened from an order, or
     * by starting Pedido otherwise.
     */
    public void addToPedido(Articulo art) {
        Intent i;

        if (this.fromPedido) {
            i = new Intent();
            setResult(Activity.RESULT_OK, getArtIntent(i, art));
        } else {
            i = new Intent(this, Pedido.class);
            startActivity(getArtIntent(i, art));
        }
        this.finish();
    }

    /**
     * Retries views whose image file was missing. Each key is treated as a file path; an existing
     * file is decoded into its ImageView, and the others are kept for the next press. With three
     * waiting entries where one file now exists, one view is filled and noLoadeds ends with two.
     * The button is disabled and re-enabled within this same call.
     */
    private void refreshPhotos() {

        this.btnRefresh.setEnabled(false);
        this.btnRefresh.setAlpha(0.5f);

        LinkedHashMap<String, ImageView> tmp = new LinkedHashMap<>();

        for(Map.Entry<String, ImageView> entry : this.noLoadeds.entrySet()) {

            File file = new File(entry.getKey());

            if(file.exists()) {
                entry.getValue().setImageBitmap(ArtFinderAdapter.getBitmapFromArt(file));
            } else {
                tmp.put(entry.getKey(), entry.getValue());
            }
        }

        this.btnRefresh.setEnabled(true);
        this.btnRefresh.setAlpha(1f);

        // Kept entries go into a new map instead of being removed from the old one, since a
        // for-each loop over an entry set cannot remove from that map without a
        // ConcurrentModificationException.
        this.noLoadeds = tmp;
    }

    @Override
    public  void onDestroy() {
        super.onDestroy();
        Global.catalog = null;
        if (adapter != null) adapter.unregister();
    }
}
