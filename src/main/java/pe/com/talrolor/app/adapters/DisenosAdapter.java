/*
 * Lists designs for a Catalog screen the same way as AdvancedAdapter: each bind rebuilds the row's
 * gallery of article tiles, computes whether each article can be ordered and whether it needs a
 * stock warning, and wires taps to the catalog's go2Photo or addToPedido. Here the warning does
 * not depend on stock availability, and each warning icon is recorded by article id beside the
 * photo view. A receiver registered in the constructor for "upload_catalog_item" sets the
 * downloaded image and then reveals the pending warning; the owning screen must call unregister.
 * Tiles still waiting for a file use an animated WebP placeholder and are also handed to the
 * catalog's noLoadeds map.
 */
package pe.com.talrolor.app.adapters;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.penfeizhou.animation.loader.ResourceStreamLoader;
import com.github.penfeizhou.animation.webp.WebPDrawable;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import pe.com.talrolor.app.Catalog;
import pe.com.talrolor.app.R;
import pe.com.talrolor.app.entities.Articulo;
import pe.com.talrolor.app.entities.Diseno;
import pe.com.talrolor.app.util.ArtInfo;
import pe.com.talrolor.app.util.Aviso;
import pe.com.talrolor.app.util.CatalogUploadBroadcast;
import pe.com.talrolor.app.util.DialogCalc;
import pe.com.talrolor.app.util.Global;
import pe.com.talrolor.app.util.OnActionResponse;
import pe.com.talrolor.app.util.Str;

/**
 * Uses the same row layout as AdvancedAdapter, but the context must be a Catalog. A stock warning is held back until the article's photo is shown.
 */
public class DisenosAdapter extends ArrayAdapter<Diseno> {

    /**
     * Photo views by article id; each bind overwrites the entry, so the receiver only updates the
     * newest tile for an id.
     */
    private final HashMap<String, ImageView> imgs = new HashMap<>();
    /**
     * Warning icons by article id, filled only for articles whose warning is true; the receiver
     * makes them visible once the photo file exists.
     */
    private final HashMap<String, ImageView> warnings = new HashMap<>();
    private final CatalogUploadBroadcast catalogUploadBroadcast;

    public DisenosAdapter(@NonNull Context context, @NonNull List<Diseno> disenos) {
        super(context, 0, disenos);

        // Refreshes an article's photo (and pending warning) once its image file has been downloaded ("ida.ext")
        catalogUploadBroadcast = new CatalogUploadBroadcast(new OnActionResponse<String>() {
            @Override
            public void onAction(String val) {
                Log.e("idaext", val);
                // The value splits at dots into id and extension, e.g. "123.webp" gives ida "123"
                // and ext "webp".
                String[] idaExt = val.split("[.]");
                String ida = idaExt[0];
                String ext = idaExt[1];
                if(imgs.containsKey(ida)) {
                    File file = ArtFinderAdapter.getFileFromArt(context, ida, ext);
                    if(file.exists()) {
                        ImageView iv = imgs.get(ida);
                        if(iv != null) iv.setImageBitmap(ArtFinderAdapter.getBitmapFromArt(file));
                        // The warning is revealed only after the photo is set, and only when the
                        // file exists; a missing file leaves both unchanged.
                        if(warnings.containsKey(ida)) {
                            ImageView iw = warnings.get(ida);
                            if(iw != null) iw.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Log.e(file.getAbsolutePath(), "no existe");
                    }
                }
            }
        });

        // Because the receiver is not exported, only this app's own broadcasts are delivered. The
        // screen unregisters it when it replaces this adapter or is destroyed.
        context.registerReceiver(catalogUploadBroadcast,
                new IntentFilter("upload_catalog_item"), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Unregisters the receiver that the constructor registered.
     */
    public void unregister() {
        // Call once; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getContext().unregisterReceiver(catalogUploadBroadcast);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        Diseno diseno = getItem(position);

        Context context = getContext();
        // Cast on every bind; a context that is not a Catalog throws ClassCastException here.
        Catalog catalog = (Catalog) context;
        boolean fromPedido = catalog.getFromPedido();

        View view = convertView;
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_cat_vir_diseno, parent, false);
        }

        TextView tvDisenoTitle = view.findViewById(R.id.tvDisenoTitle);
        TextView tvDisenoNew = view.findViewById(R.id.tvDisenoNew);

        tvDisenoTitle.setText(diseno.getDescripcion());
        if(diseno.isNuevo())
            tvDisenoNew.setVisibility(View.VISIBLE);
        else
            tvDisenoNew.setVisibility(View.INVISIBLE);

        LinearLayout llGallery = view.findViewById(R.id.llGallery);
        // The recycled row keeps its old tiles, so the gallery is emptied before the loop adds one
        // freshly inflated tile per article.
        llGallery.removeAllViews();

        for (Articulo art: diseno.getArticulos()) {

            int minStock = ArtInfo.getMinStockByTipo(
                    art.getTipo(), art.isImportacionDirecta(),
                    art.getHandupStock(), art.isHandupAuto()
            );

            Log.e(art.getCodigo() + ".Adapter: tipo impDir handupStock", art.getTipo() + ", " + art.isImportacionDirecta() + ", " + art.getHandupStock());
            Log.e(art.getCodigo() + ".Adapter: stock min", art.getStock() + ", " + minStock);

            // Orderable when the category is "05" or stock reaches minStock, e.g. minStock 4 with
            // stock 3 gives false.
            boolean has = art.getCategoria().equals("05") || art.getStock() >= minStock;
            Log.e("has." + art.getCodigo(), "" + has);
            // Unlike AdvancedAdapter, the warning ignores has: with stock 2, stockMin 5 and
            // minStock 4 the article is not orderable yet still warned.
            boolean warning = art.getStock() <= art.getStockMin();

            View itemView = LayoutInflater.from(context).inflate(R.layout.item_cat_vir_art, null);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Articles with an image always open the photo screen; others are added to the
                    // order directly when orderable, else a no-stock notice is shown.
                    if (art.getImagen() == 1) {
                        catalog.go2Photo(art, warning, has, fromPedido);
                    } else {
                        if (has) catalog.addToPedido(art);
                        else Aviso.show(context, "No hay stock disponible");
                    }
                }
            });

            ImageView ivPhoto = itemView.findViewById(R.id.ivPhoto);

            TextView tvCodigo = itemView.findViewById(R.id.tvCodigo);
            TextView tvStock = itemView.findViewById(R.id.tvStock);
            TextView tvPrecio = itemView.findViewById(R.id.tvPrecio);

            ImageView ivStock = itemView.findViewById(R.id.ivStock);
            ImageView ivCart = itemView.findViewById(R.id.ivCart);
            ImageView ivWarning = itemView.findViewById(R.id.ivWarning);
            ImageView ivCalc = itemView.findViewById(R.id.ivCalc);
            ImageView ivRepStock = itemView.findViewById(R.id.ivRepStock);

            imgs.put(art.getId(), ivPhoto);
            // Only warned articles are recorded, so the receiver never reveals a warning for the
            // rest.
            if(warning) warnings.put(art.getId(), ivWarning);

            // The calculator is kept only for the user whose code equals this literal; for
            // everyone else it is removed.
            if(Global.user.getCodigo().equals("0000001"))
                ivCalc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DialogCalc(getContext(), art.getCodigo(), art.getPrecio()).show();
                    }
                });
            else
                ivCalc.setVisibility(View.GONE);

            // Without stock the stock icon becomes ic_unlike and the cart is removed, so the cart
            // only ever adds orderable articles.
            if(has) {
                ivCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        catalog.addToPedido(art);
                    }
                });
            } else {
                ivStock.setImageResource(R.drawable.ic_unlike);
                ivCart.setVisibility(View.GONE);
            }

            // Becomes true only when a cached file is shown here, so articles without an image or
            // still downloading leave the warning hidden at bind time.
            boolean loaded = false;

            if(art.getImagen() == 1) {

                File file = ArtFinderAdapter.getFileFromArt(context, art.getId(), art.getExt());

                Log.e("DA.path", file.getAbsolutePath());

                if(file.exists()) {
                    Log.e("DA.path.exists", "true");
                    ivPhoto.setImageDrawable(null);
                    ivPhoto.setImageBitmap(ArtFinderAdapter.getBitmapFromArt(file));
                    loaded = true;
                } else {
                    Log.e("DA.path.exists", "false");
                    // The placeholder is an animated WebP from resources; the view is also handed
                    // to the catalog's noLoadeds map, keyed by the absolute path of the file it
                    // waits for.
                    ResourceStreamLoader loader = new ResourceStreamLoader(getContext(), R.drawable.cacv_loader_webp);
                    ivPhoto.setImageDrawable(new WebPDrawable(loader));
                    catalog.noLoadeds.put(file.getAbsolutePath(), ivPhoto);
                }
            }

            // Until the photo is available the warning stays hidden; the receiver shows it later
            if(warning && loaded) ivWarning.setVisibility(View.VISIBLE);

            // Tiles are freshly inflated, so this icon only needs setting when true.
            if(art.isRepStock()) ivRepStock.setVisibility(View.VISIBLE);

            tvCodigo.setText(art.getCodigo());
            tvPrecio.setText("S/ " + Str.format(art.getPrecio(), 2));

            Log.e(art.getCodigo(), "" + art.isImportacionDirecta());

            llGallery.addView(itemView);

        }

        return view;
    }
}
