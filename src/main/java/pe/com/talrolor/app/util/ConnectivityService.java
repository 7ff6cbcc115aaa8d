/*
 * While started, registers a default-network callback. Each time a network is gained or lost, it
 * posts Soucer.setNetConn to Soucer.MAIN and ignores the answer. START_STICKY asks the system to
 * recreate the service after it is killed. onDestroy unregisters the callback.
 */
package pe.com.talrolor.app.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.IBinder;

/**
 * Keeps Soucer's network state current while the app runs.
 */
public class ConnectivityService extends Service {

    /**
     * Shared no-op callback, since only the side effect of setNetConn is needed.
     */
    private final OnAsyncResponse<Boolean> ignore = new OnAsyncResponse<Boolean>() {
        @Override
        public void onSuccess(Boolean connected) { }

        @Override
        public void onFailure(Exception e) { }
    };

    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            // Network callbacks run on a ConnectivityManager thread, so the update is posted to
            // the main thread.
            Soucer.MAIN.post(() -> Soucer.setNetConn(ConnectivityService.this, ignore));
        }

        @Override
        public void onLost(Network network) {
            Soucer.MAIN.post(() -> Soucer.setNetConn(ConnectivityService.this, ignore));
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(callback);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(callback);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
