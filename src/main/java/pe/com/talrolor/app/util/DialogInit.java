/*
 * Sign-in dialog that shows the collection's initial image once inicialImgPath is set. With both
 * fields empty, it enters as the already loaded Global.user, or asks for both fields if there is
 * none. Otherwise it logs in through Soucer, stores the JSON as Global.user and in user.txt, and
 * enters. Entering reports success to the OnResponse, dismisses the dialog and starts
 * MainActivity.
 */
package pe.com.talrolor.app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import pe.com.talrolor.app.MainActivity;
import pe.com.talrolor.app.R;

/**
 * Sign-in dialog shown over the splash. A user remembered from an earlier sign-in enters with
 * both fields empty.
 */
public class DialogInit extends Dialog {

    /**
     * Static and set by CollecionUploadService, so the path outlives any one dialog instance.
     */
    public static String inicialImgPath;

    private final OnResponse response;
    private final ImageView ivInicial;
    private final EditText etCodigo, etClave;

    public DialogInit(Context context, OnResponse response) {
        super(context);
        this.response = response;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_init);

        ivInicial = findViewById(R.id.ivInicial);
        etCodigo = findViewById(R.id.etCodigo);
        etClave = findViewById(R.id.etClave);
        findViewById(R.id.btnIngresar).setOnClickListener(v -> ingresar());
        showInicial();
    }

    /**
     * Shows the collection's initial image once its file is on disk.
     */
    public void showInicial() {
        // The path stays null until the download finishes. The method is public so that it can be
        // called again once the image arrives.
        if (inicialImgPath != null) {
            ivInicial.setImageBitmap(BitmapFactory.decodeFile(inicialImgPath));
        }
    }

    private void ingresar() {
        String codigo = etCodigo.getText().toString().trim();
        String clave = etClave.getText().toString().trim();
        // Only both fields empty counts as a remembered sign-in; if just one field is filled in,
        // the login request goes ahead.
        if (Str.isVoid(codigo) && Str.isVoid(clave)) {
            if (Global.user != null) enter();
            else Aviso.show(getContext(), "Ingrese su código y su clave");
            return;
        }
        new Soucer(getContext()).login(codigo, clave, new OnAsyncResponse<String>() {
            @Override
            public void onSuccess(String json) {
                // Global.user is set before enter, so MainActivity starts with the new user in
                // place.
                Global.setUser(json);
                Filer.write(getContext(), "user.txt", json);
                enter();
            }

            @Override
            public void onFailure(Exception e) {
                // The OnResponse is told about the failure, then the user sees the message; the
                // dialog stays open for another attempt.
                response.onFailure();
                Aviso.show(getContext(), "Código o clave incorrectos");
            }
        });
    }

    private void enter() {
        response.onSuccess();
        dismiss();
        getContext().startActivity(new Intent(getContext(), MainActivity.class));
    }
}
