/*
 * Lists designs for a CVAdvanced screen: each row shows the design title, a label for new designs
 * and a horizontal gallery of article tiles that is rebuilt on every bind. For each article the
 * adapter works out whether it can be ordered and whether it needs a stock warning, and wires taps
 * to the screen's go2Photo or go2Result. The constructor registers a receiver for
 * "upload_catalog_item" broadcasts, and the owning screen must call unregister. Photo views are
 * recorded by article id as tiles are built, so the receiver can replace a placeholder with the
 * downloaded image.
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

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import pe.com.talrolor.app.CVAdvanced;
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

public class AdvancedAdapter extends ArrayAdapter<Diseno> {

    /**
     * The constructor casts the context, so passing anything other than a CVAdvanced throws
     * ClassCastException.
     */
    private final CVAdvanced cvAdvanced;
    /**
     * Each instance keeps its own map, so its receiver updates its own rows. It is keyed by
     * article id, and each bind replaces the view stored for that id, so the receiver only updates
     * the most recently bound view.
     */
    private final HashMap<String, ImageView> imgs = new HashMap<>();
    /**
     * Kept so unregister passes the same instance that was registered.
     */
    private final CatalogUploadBroadcast catalogUploadBroadcast;

    public AdvancedAdapter(@NonNull Context context, @NonNull List<Diseno> disenos) {
        super(context, 0, disenos);
        cvAdvanced = (CVAdvanced) context;

        // Refreshes an article's photo once its image file has been downloaded ("ida.ext")
        catalogUploadBroadcast = new CatalogUploadBroadcast(new OnActionResponse<String>() {
            @Override
            public void onAction(String val) {
                Log.e("idaext", val);
                // The broadcast value is split at dots into id and extension, e.g. "123.jpg" gives
                // ida "123" and ext "jpg".
                String[] idaExt = val.split("[.]");
                String ida = idaExt[0];
                String ext = idaExt[1];
                // Ids never bound by this adapter are ignored.
                if(imgs.containsKey(ida)) {
                    File file = ArtFinderAdapter.getFileFromArt(context, ida, ext);
                    if(file.exists()) {
                        ImageView img = imgs.get(ida);
                        img.setImageBitmap(ArtFinderAdapter.getBitmapFromArt(file));
                    } else {
                        Log.e(file.getAbsolutePath(), "no existe");
                    }
                }
            }
        });

        // Because the receiver is not exported, only broadcasts sent from inside this app reach
        // it. The screen unregisters it when it replaces this adapter or is destroyed.
        context.registerReceiver(catalogUploadBroadcast,
                new IntentFilter("upload_catalog_item"), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Unregisters the receiver that the constructor registered.
     */
    public void unregister() {
        // Call it only once per adapter; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getContext().unregisterReceiver(catalogUploadBroadcast);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        Diseno diseno = getItem(position);

        Context context = getContext();
        // Read on every bind so the tile click passes the screen's current value to go2Photo.
        boolean fromPedido = cvAdvanced.getFromPedido();
        Log.e("AA.getView.fromPedido", String.valueOf(fromPedido));

        View view = convertView;
        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_cat_vir_diseno, parent, false);
        }

        TextView tvDisenoTitle = view.findViewById(R.id.tvDisenoTitle);
        TextView tvDisenoNew = view.findViewById(R.id.tvDisenoNew);

        tvDisenoTitle.setText(diseno.getDescripcion());
        if(diseno.isNuevo())
            tvDisenoNew.setVisibility(View.VISIBLE);
        else
            tvDisenoNew.setVisibility(View.INVISIBLE);

        LinearLayout llGallery = view.findViewById(R.id.llGallery);
        // Only the outer row view is recycled; its gallery is emptied here because every article
        // tile is inflated and added again below.
        llGallery.removeAllViews();

        for (Articulo art: diseno.getArticulos()) {

            int minStock = ArtInfo.getMinStockByTipo(
                    art.getTipo(), art.isImportacionDirecta(),
                    art.getHandupStock(), art.isHandupAuto()
            );
            // An article is orderable when its category is "05" or its stock reaches minStock;
            // e.g. with minStock 6, stock 4 gives false and stock 6 gives true.
            final boolean has = art.getCategoria().equals("05") || art.getStock() >= minStock;
            // The warning needs has to be true: with minStock 6, stockMin 8 and stock 6, has and
            // warning are both true, while stock 4 gives neither.
            boolean warning = has && art.getStock() <= art.getStockMin();

            View itemView = LayoutInflater.from(context).inflate(R.layout.item_cat_vir_art, null);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Articles with an image always open the photo screen, even without stock;
                    // others go to go2Result only when orderable, else a no-stock notice is shown.
                    if (art.getImagen() == 1) {
                        cvAdvanced.go2Photo(art, warning, has, fromPedido);
                        return;
                    }

                    if (has)
                        cvAdvanced.go2Result(art);
                    else
                        Aviso.show(context, "No hay stock disponible");
                }
            });

            ImageView ivPhoto = itemView.findViewById(R.id.ivPhoto);

            TextView tvCodigo = itemView.findViewById(R.id.tvCodigo);
            TextView tvPrecio = itemView.findViewById(R.id.tvPrecio);
            TextView tvStock = itemView.findViewById(R.id.tvStock);

            ImageView ivStock = itemView.findViewById(R.id.ivStock);
            ImageView ivCart = itemView.findViewById(R.id.ivCart);
            ImageView ivWarning = itemView.findViewById(R.id.ivWarning);
            ImageView ivCalc = itemView.findViewById(R.id.ivCalc);
            ImageView ivRepStock = itemView.findViewById(R.id.ivRepStock);

            imgs.put(art.getId(), ivPhoto);

            // The calculator icon is active only when the logged-in user's code equals this
            // literal; for everyone else it is removed from the layout.
            if(Global.user.getCodigo().equals("0000001"))
                ivCalc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DialogCalc(getContext(), art.getCodigo(), art.getPrecio()).show();
                    }
                });
            else
                ivCalc.setVisibility(View.GONE);

            // Without stock the stock icon changes to ic_unlike and the cart is hidden, so the
            // cart only ever calls go2Result for an orderable article.
            if(has) {
                ivCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cvAdvanced.go2Result(art);
                    }
                });
            } else {
                ivStock.setImageResource(R.drawable.ic_unlike);
                ivCart.setVisibility(View.GONE);
            }

            if(art.getImagen() == 1) {

                // When the cached file exists it is shown directly; otherwise an animated GIF
                // placeholder is loaded with Glide and stays until the receiver swaps in the file.
                File file = ArtFinderAdapter.getFileFromArt(context, art.getId(), art.getExt());

                Log.e("DA.path", file.getAbsolutePath());

                if(file.exists()) {
                    Log.e("DA.path.exists", "true");
                    ivPhoto.setImageBitmap(ArtFinderAdapter.getBitmapFromArt(file));
                } else {
                    Log.e("DA.path.exists", "false");
                    try {
                        Glide.with(context).asGif().load(R.drawable.cacv_loader).into(ivPhoto);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Each tile is a fresh inflation, so these icons only need setting when true.
            if(warning)
                ivWarning.setVisibility(View.VISIBLE);

            if(art.isRepStock())
                ivRepStock.setVisibility(View.VISIBLE);

            tvCodigo.setText(art.getCodigo());
            tvPrecio.setText("S/ " + Str.format(art.getPrecio(), 2));
            llGallery.addView(itemView);

        }

        return view;
    }
}
