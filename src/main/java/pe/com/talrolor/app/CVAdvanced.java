/*
 * Lists designs that match filters passed in the launching Intent, narrows them with free-text
 * search, and returns a chosen article to the caller. init reads the filters and runs an empty
 * search. Each response is a JSON array of articles, which is grouped by design into an ordered
 * map and shown through AdvancedAdapter. Choosing an article goes through the Photo activity via
 * photoResultLauncher. When Photo answers RESULT_OK, the article is rebuilt from its extras and
 * handed back by go2Result, which closes this screen.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import pe.com.talrolor.app.adapters.AdvancedAdapter;
import pe.com.talrolor.app.entities.Articulo;
import pe.com.talrolor.app.entities.Diseno;
import pe.com.talrolor.app.util.Aviso;
import pe.com.talrolor.app.util.OnAsyncResponse;
import pe.com.talrolor.app.util.Soucer;
import pe.com.talrolor.app.util.Str;

public class CVAdvanced extends BaseActivity {
    private ListView lvDisenos;
    private TextView tvTitle;
    private Button btnReturn;
    private EditText etSearch;
    /**
     * The sel values are copied from the Intent in init and sent unchanged with every search.
     */
    private String field, value, selUsos, selTipos, selLineas, selNuevos, selImpDir;
    private Soucer soucer;
    /**
     * Rebuilt from scratch for each accepted response. LinkedHashMap keeps designs in the order
     * their first article appears.
     */
    LinkedHashMap<String, Diseno> allDisenos;
    private AdvancedAdapter adapter;
    private ActivityResultLauncher<Intent> photoResultLauncher;
    /**
     * Stays false unless the Intent carries from_pedido. go2Result copies it into the result
     * Intent.
     */
    private boolean fromPedido = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cvadvanced);
        // Called after setContentView because fixInsets finds llCVAdvanced by id in the inflated
        // layout.
        setInsets(R.id.llCVAdvanced);

        setActionBar(this, getLayoutInflater(), getSupportActionBar());

        soucer = new Soucer(this);

        tvTitle = findViewById(R.id.tvTitle);

        btnReturn = findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke starts a new server search with the trimmed text. Only the
                // response for the text still in the box replaces the adapter.
                String search = etSearch.getText().toString().trim();
                search(search);
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        lvDisenos = findViewById(R.id.lvDisenos);

        Intent sIntent = getIntent();
        if (sIntent.hasExtra("from_pedido")) {
            fromPedido = sIntent.getBooleanExtra("from_pedido", false);
        }

        // Registered in onCreate, before the activity starts, as the Activity Result API requires.
        // go2Photo launches through it.
        photoResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only a RESULT_OK reply is handled. The article is rebuilt from the
                        // extras Photo returns: id, code, stock, category, type, price and direct
                        // import. Fields not read here stay as a new Articulo has them when
                        // go2Result passes it back.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            Articulo articulo = new Articulo();
                            articulo.setId(data.getStringExtra("ARTICULO_ID"));
                            articulo.setCodigo(data.getStringExtra("ARTICULO_CODIGO"));
                            articulo.setStock(data.getFloatExtra("ARTICULO_STOCK", 0));
                            articulo.setCategoria(data.getStringExtra("ARTICULO_CAT"));
                            articulo.setTipo(data.getIntExtra("ARTICULO_TIPO", 0));
                            articulo.setPrecio(data.getFloatExtra("ARTICULO_PRECIO", 0));
                            articulo.setImportacionDirecta(data.getBooleanExtra("IMPORTACION_DIRECTA", false));
                            go2Result(articulo);
                        }
                    }
                }
        );

        // Runs last because search uses lvDisenos and needs the sel fields that init assigns.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The current adapter is released here; earlier ones were already unregistered when they
        // were swapped out.
        if (adapter != null) adapter.unregister();
    }

    private void init() {
        Intent intent = getIntent();
        // The five filter strings are read once here and reused by every later search.
        selUsos = Str.ifNull(intent.getStringExtra("sel_usos"));
        selTipos = Str.ifNull(intent.getStringExtra("sel_tipos"));
        selLineas = Str.ifNull(intent.getStringExtra("sel_lineas"));
        selImpDir = Str.ifNull(intent.getStringExtra("sel_imp_dir"));
        selNuevos = Str.ifNull(intent.getStringExtra("sel_nuevos"));

        String title = "Tapices " + intent.getStringExtra("title");
        tvTitle.setText(title);

        // The empty query matches the empty search box at start, so its response passes the check
        // in onSuccess.
        search("", true);
    }

    private void search(String search) {
        search(search, false);
    }

    private void search(String search, boolean initial) {
        soucer.getAdvancedMixSearch(selUsos, selTipos, selLineas, selImpDir, selNuevos, search, new OnAsyncResponse<String>() {
            @Override
            public void onSuccess(String result) {
                // A response is used only if it is valid JSON and its query still equals the
                // trimmed box text. For example, results for "ro" that arrive after the user typed
                // "roj" are dropped, and the current adapter stays.
                if (Str.isJsonValid(result) && search.equals(etSearch.getText().toString().trim())) {
                    allDisenos = new LinkedHashMap<String, Diseno>();

                    // Each element is one article row that embeds its design under "diseno". Rows
                    // that share a design id are merged below.
                    JsonArray arrArticulos = JsonParser.parseString(result).getAsJsonArray();
                    for (int i = 0, l = arrArticulos.size(); i < l; i++) {
                        JsonObject objArticulo = arrArticulos.get(i).getAsJsonObject();

                        JsonObject objDiseno = objArticulo.get("diseno").getAsJsonObject();
                            String diseno_id = objDiseno.get("id").getAsString(),
                                diseno_diseno = objDiseno.get("diseno").getAsString();
                            boolean diseno_nuevo = objDiseno.get("nuevo").getAsBoolean(),
                                diseno_imp_directa = objDiseno.get("importacionDirecta").getAsBoolean();

                        String art_id = objArticulo.get("id").getAsString(),
                            art_codigo = objArticulo.get("codigo").getAsString(),
                            art_categoria = objArticulo.get("categoria").getAsString();
                        int art_imagen = objArticulo.get("imagen").getAsInt(),
                            art_tipo = objArticulo.get("tipo").getAsInt();
                        float art_stock = objArticulo.get("stock").getAsFloat(),
                            art_handup_stock = objArticulo.get("handupStock").getAsFloat(),
                            art_stock_min = objArticulo.get("stockMin").getAsFloat(),
                            art_precio = objArticulo.get("precio").getAsFloat();
                        boolean art_handup_auto = objArticulo.get("handupAuto").getAsBoolean(),
                            art_rep_stock = objArticulo.get("repStock").getAsBoolean();
                        String art_ext = objArticulo.get("ext").getAsString();

                        Articulo objParsedArticulo = new Articulo();
                        objParsedArticulo.setId(art_id);
                        objParsedArticulo.setCodigo(art_codigo);
                        objParsedArticulo.setStock(art_stock);
                        objParsedArticulo.setHandupStock(art_handup_stock);
                        objParsedArticulo.setHandupAuto(art_handup_auto);
                        objParsedArticulo.setStockMin(art_stock_min);
                        objParsedArticulo.setPrecio(art_precio);
                        objParsedArticulo.setImagen(art_imagen);
                        objParsedArticulo.setExt(art_ext);
                        objParsedArticulo.setCategoria(art_categoria);
                        objParsedArticulo.setTipo(art_tipo);
                        // The article's direct-import flag is taken from its design object, not
                        // from the article row.
                        objParsedArticulo.setImportacionDirecta(diseno_imp_directa);
                        objParsedArticulo.setRepStock(art_rep_stock);

                        Diseno objParsedDiseno;
                        ArrayList<Articulo> allArticulos;
                        // Example: rows with design ids 7, 3, 7 give two designs. Design 7 comes
                        // first with two articles and design 3 has one. The description, new flag
                        // and direct-import flag of 7 come from its first row only.
                        if (allDisenos.containsKey(diseno_id)) {
                            objParsedDiseno = allDisenos.get(diseno_id);
                            allArticulos = objParsedDiseno.getArticulos();
                        } else {
                            objParsedDiseno = new Diseno();
                            objParsedDiseno.setDescripcion(diseno_diseno);
                            objParsedDiseno.setNuevo(diseno_nuevo);
                            objParsedDiseno.setImportacionDirecta(diseno_imp_directa);
                            allArticulos = new ArrayList<>();
                            objParsedDiseno.setArticulos(allArticulos);
                        }

                        allArticulos.add(objParsedArticulo);

                        objParsedDiseno.setArticulos(allArticulos);
                        // Putting an existing key again does not move it in the LinkedHashMap, so
                        // the order still follows first appearance.
                        allDisenos.put(diseno_id, objParsedDiseno);
                    }

                    // The adapter replaced stops listening for photos.
                    if (adapter != null) adapter.unregister();
                    // The adapter receives a new list of the designs in map order.
                    adapter = new AdvancedAdapter(CVAdvanced.this, new ArrayList<>(allDisenos.values()));
                    lvDisenos.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failure shows a notice whether its query is stale or current, and leaves the
                // list unchanged.
                Aviso.show(CVAdvanced.this, "No se pudo completar la búsqueda");
            }
        });
    }

    /**
     * Writes the article into the given Intent and returns that same Intent. It uses the keys the
     * photo callback reads, plus handup, extension and stock-replenishment keys.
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
     * Photo receives the fromPedido parameter, not the field. Its reply comes back to the callback
     * registered in onCreate.
     */
    public void go2Photo(Articulo art, boolean isWarning, boolean add, boolean fromPedido) {
        Intent i = getArtIntent(new Intent(this, Photo.class), art);
        i.putExtra("ADD", add);
        i.putExtra("from_pedido", fromPedido);
        i.putExtra("is_warning", isWarning);

        photoResultLauncher.launch(i);
    }

    public boolean getFromPedido() {
        return fromPedido;
    }

    public void go2Result(Articulo art) {
        Log.e("go2Result", "go");

        // The Intent carries only extras. setResult hands it to the caller that started this
        // screen for a result, and finish returns control there.
        Intent i = getArtIntent(new Intent(), art);
        i.putExtra("from_pedido", fromPedido);
        setResult(Activity.RESULT_OK, i);
        finish();
    }
}
