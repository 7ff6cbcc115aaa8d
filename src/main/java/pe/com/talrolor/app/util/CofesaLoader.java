/*
 * A dialog with no title whose only content is a ProgressBar. setCancelable(false) blocks both the
 * back key and touches outside, so the code that shows it must dismiss it.
 */
package pe.com.talrolor.app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A progress indicator the user can't dismiss.
 */
public class CofesaLoader extends Dialog {

    public CofesaLoader(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
