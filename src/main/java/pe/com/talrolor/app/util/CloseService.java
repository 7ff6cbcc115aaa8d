/*
 * A service that only waits for the app's task to be removed from recents. When that happens, it
 * sends a "cierre" event for Global.user if someone is signed in, stops the six listed services
 * and then stops itself. Starting it does no work; START_NOT_STICKY keeps the system from
 * recreating it after it is killed.
 */
package pe.com.talrolor.app.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Waits for the app's task to be removed, then reports the end of the session and stops the
 * app's services.
 */
public class CloseService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (Global.user != null) {
            // Both callbacks are empty, so the outcome is ignored and the services are stopped
            // without waiting for the reply.
            new Soucer(this).sendEvento(Global.user.getCodigo(), "cierre", new OnAsyncResponse<String>() {
                @Override
                public void onSuccess(String ok) { }

                @Override
                public void onFailure(Exception e) { }
            });
        }
        // Calling stopService on a service that isn't running has no effect, so the whole list is
        // stopped without checking which ones are running.
        for (Class<?> service : new Class<?>[]{InitDataService.class, CollecionUploadService.class,
                ImagesServices.class, VideosService.class, ConnectivityService.class, EventsService.class}) {
            stopService(new Intent(this, service));
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
