/*
 * Shows the advanced search filters, hiding each spinner and checkbox whose flag in Global.user is
 * false. Global.user must be set before onCreate, since its flags are read without a null check.
 * On search, it starts CVAdvanced with one extra per filter and a title made from the chosen
 * labels. When CVAdvanced answers RESULT_OK, its data becomes this activity's result and the
 * activity finishes. Any other answer leaves the user here.
 */
package pe.com.talrolor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;

import pe.com.talrolor.app.entities.User;
import pe.com.talrolor.app.util.Global;

/**
 * The advanced search's filters, each shown only when the user's flag allows it. The article
 * picked in CVAdvanced is handed back to Catalog unchanged.
 */
public class Advanced extends BaseActivity {

    private Spinner spUso, spTipo, spLinea;
    private CheckBox cbImpDir, cbNuevo;
    /**
     * Registered in onCreate, because the Activity Result API accepts registrations only before
     * the activity is started.
     */
    private ActivityResultLauncher<Intent> cvAdvancedLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced);
        setInsets(R.id.llAdvanced);
        setActionBar(this, getLayoutInflater(), getSupportActionBar());

        spUso = findViewById(R.id.spUso);
        spTipo = findViewById(R.id.spTipo);
        spLinea = findViewById(R.id.spLinea);
        cbImpDir = findViewById(R.id.cbImpDir);
        cbNuevo = findViewById(R.id.cbNuevo);

        User user = Global.user;
        show(spUso, user.isCvUso());
        show(spTipo, user.isCvTipo());
        show(spLinea, user.isCvLinea());
        show(cbImpDir, user.isCvImpDir());
        show(cbNuevo, user.isCvNuevo());

        cvAdvancedLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                // The returned Intent is forwarded as is, so the picked article's extras reach the
                // caller unchanged.
                setResult(Activity.RESULT_OK, result.getData());
                finish();
            }
        });

        findViewById(R.id.btnBuscar).setOnClickListener(v -> buscar());
    }

    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The spinner's chosen name; the first entry ("Todos") gives no filter.
     */
    private static String selected(Spinner spinner) {
        // Position 0 maps to the empty string, which buscar treats as "no filter" for both the
        // title and the extras.
        return spinner.getSelectedItemPosition() > 0 ? spinner.getSelectedItem().toString() : "";
    }

    private void buscar() {
        ArrayList<String> names = new ArrayList<>();
        // Only filters that are set add a word, in the order Uso, Tipo, Línea, then checked boxes.
        // For example, a Tipo value T with Nuevo checked gives the title "T" plus the checkbox's
        // label.
        for (Spinner spinner : new Spinner[]{spUso, spTipo, spLinea}) {
            if (!selected(spinner).isEmpty()) names.add(selected(spinner));
        }
        for (CheckBox checkBox : new CheckBox[]{cbImpDir, cbNuevo}) {
            if (checkBox.isChecked()) names.add(checkBox.getText().toString());
        }

        Intent i = new Intent(this, CVAdvanced.class);
        i.putExtra("sel_usos", selected(spUso));
        i.putExtra("sel_tipos", selected(spTipo));
        i.putExtra("sel_lineas", selected(spLinea));
        // A checked box is sent as "1" and an unchecked one as "", mirroring how an unselected
        // spinner is sent.
        i.putExtra("sel_imp_dir", cbImpDir.isChecked() ? "1" : "");
        i.putExtra("sel_nuevos", cbNuevo.isChecked() ? "1" : "");
        i.putExtra("title", String.join(" ", names));
        // Passes on whether the search started from an order, so CVAdvanced receives the same flag
        // this activity got.
        i.putExtra("from_pedido", getIntent().getBooleanExtra("from_pedido", false));
        cvAdvancedLauncher.launch(i);
    }
}
