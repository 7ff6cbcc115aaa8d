/*
 * Shows a long toast with the given text in the given context.
 */
package pe.com.talrolor.app.util;

import android.content.Context;
import android.widget.Toast;

public class Aviso {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
