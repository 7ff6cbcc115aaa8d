/*
 * A dialog with no title that stacks one full-width image per Publicacion, decoded from its local
 * path, plus a close button. Each path must be set through setPath before construction, because
 * the images are decoded at once on the calling thread.
 */
package pe.com.talrolor.app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import pe.com.talrolor.app.R;
import pe.com.talrolor.app.entities.Publicacion;

/**
 * Shows the downloaded images of the publicaciones.
 */
public class DialogPublicidad extends Dialog {

    public DialogPublicidad(Context context, ArrayList<Publicacion> publicaciones) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_publicidad);

        LinearLayout llPublicidad = findViewById(R.id.llPublicidad);
        for (Publicacion publicacion : publicaciones) {
            ImageView iv = new ImageView(context);
            iv.setAdjustViewBounds(true);
            // A path with no readable image decodes to null, which leaves that row empty.
            iv.setImageBitmap(BitmapFactory.decodeFile(publicacion.getPath()));
            llPublicidad.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        findViewById(R.id.btnCerrar).setOnClickListener(v -> dismiss());
    }
}
