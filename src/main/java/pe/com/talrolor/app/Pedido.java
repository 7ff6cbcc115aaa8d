/*
 * Builds an order screen. It first lists the article in the launching Intent, then each article
 * returned by Catalog, which is opened with from_pedido set to true. Articles exist only as
 * TextViews added to llArticulos. Below them is one row per account in Global.cuentas, showing its
 * logo and number. Global.cuentas must be non-null before onCreate.
 */
package pe.com.talrolor.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import pe.com.talrolor.app.entities.Cuenta;
import pe.com.talrolor.app.util.Global;
import pe.com.talrolor.app.util.Str;

/**
 * The order: the articles picked in the catalogue, and the bank accounts to pay into.
 */
public class Pedido extends BaseActivity {

    /**
     * Container of the order lines; each line is a single TextView added by addArticulo.
     */
    private LinearLayout llArticulos;
    /**
     * Launches Catalog and adds the article it returns.
     */
    private ActivityResultLauncher<Intent> catalogLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido);
        setInsets(R.id.llPedido);
        setActionBar(this, getLayoutInflater(), getSupportActionBar());

        llArticulos = findViewById(R.id.llArticulos);
        // Lists an article passed by the caller; addArticulo does nothing if that Intent has no
        // ARTICULO_ID.
        addArticulo(getIntent());

        // Registered during onCreate, as the Activity Result API requires.
        catalogLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // The null check matters because addArticulo reads extras from the Intent directly.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                addArticulo(result.getData());
            }
        });
        findViewById(R.id.btnAgregar).setOnClickListener(v -> {
            Intent i = new Intent(this, Catalog.class);
            // Tells Catalog that it was opened from an order; Advanced forwards the same flag on
            // to CVAdvanced.
            i.putExtra("from_pedido", true);
            catalogLauncher.launch(i);
        });

        LinearLayout llCuentas = findViewById(R.id.llCuentas);
        for (Cuenta cuenta : Global.cuentas) {
            // Inflated with attachToRoot false so that the layout's parameters apply, then added
            // explicitly on the next step.
            View item = getLayoutInflater().inflate(R.layout.item_cuenta, llCuentas, false);
            ((ImageView) item.findViewById(R.id.ivLogo)).setImageBitmap(BitmapFactory.decodeFile(cuenta.getLogo()));
            ((TextView) item.findViewById(R.id.tvCuenta)).setText(cuenta.getCuenta());
            llCuentas.addView(item);
        }
    }

    /**
     * Lists the article carried in the ARTICULO_* extras, if any.
     */
    private void addArticulo(Intent data) {
        // ARTICULO_ID only decides whether a line is shown; the line itself displays the code and
        // the price.
        if (!data.hasExtra("ARTICULO_ID")) return;
        TextView tv = new TextView(this);
        // The line reads the code, three spaces, "S/ " and the price through Str.format with 2
        // decimals. A missing price shows as 0.
        tv.setText(data.getStringExtra("ARTICULO_CODIGO") + "   S/ " + Str.format(data.getFloatExtra("ARTICULO_PRECIO", 0), 2));
        tv.setPadding(0, 8, 0, 8);
        llArticulos.addView(tv);
    }
}
