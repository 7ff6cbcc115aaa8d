package pe.com.talrolor.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the "ida_ext" ("id.ext") of each downloaded article photo to the action.
 */
public class CatalogUploadBroadcast extends BroadcastReceiver {

    private final OnActionResponse<String> action;

    public CatalogUploadBroadcast(OnActionResponse<String> action) {
        this.action = action;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        action.onAction(intent.getStringExtra("ida_ext"));
    }
}
