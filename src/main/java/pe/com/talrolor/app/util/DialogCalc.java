/*
 * A dialog with no title that shows an article code and the total for the quantity typed. The
 * total is recomputed on every text change as precio times the quantity. Input that cannot be
 * parsed, including an empty field, counts as zero.
 */
package pe.com.talrolor.app.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import pe.com.talrolor.app.R;

/**
 * Price calculator: the total of an article for the quantity typed.
 */
public class DialogCalc extends Dialog {

    public DialogCalc(Context context, String codigo, float precio) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_calc);

        TextView tvCodigo = findViewById(R.id.tvCodigo);
        EditText etCantidad = findViewById(R.id.etCantidad);
        TextView tvTotal = findViewById(R.id.tvTotal);

        tvCodigo.setText(codigo);
        // Shows zero before anything is typed, matching what an empty field gives.
        tvTotal.setText("S/ " + Str.format(0, 2));
        etCantidad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float cantidad;
                try {
                    // Trimmed first so that surrounding spaces still parse. For example, precio
                    // 12.5 with "3" gives 37.5, which is passed to Str.format with 2 decimals.
                    cantidad = Float.parseFloat(s.toString().trim());
                } catch (NumberFormatException e) {
                    // An empty field, a lone "." or text that is not a number all end here,
                    // resetting the total to zero.
                    cantidad = 0;
                }
                tvTotal.setText("S/ " + Str.format(precio * cantidad, 2));
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }
}
