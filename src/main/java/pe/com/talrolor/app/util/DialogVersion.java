package pe.com.talrolor.app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import pe.com.talrolor.app.R;

/**
 * Says that a newer version of the app is out.
 */
public class DialogVersion extends Dialog {

    public DialogVersion(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_version);
        findViewById(R.id.btnCerrar).setOnClickListener(v -> dismiss());
    }
}
