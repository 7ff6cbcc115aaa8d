/*
 * Sends one "inicio" event with Global.user's code through Soucer. It stops this start when the
 * call answers, whether it succeeds or fails. Global.user must be set before starting, since it is
 * read without a null check.
 */
package pe.com.talrolor.app.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Reports the start of a session of the signed-in user.
 */
public class EventsService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Soucer(this).sendEvento(Global.user.getCodigo(), "inicio", new OnAsyncResponse<String>() {
            @Override
            public void onSuccess(String ok) {
                stopSelf(startId);
            }

            @Override
            public void onFailure(Exception e) {
                stopSelf(startId);
            }
        });
        // NOT_STICKY: if the process is killed, the event is not sent again on a restart.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
