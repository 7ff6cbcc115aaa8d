/*
 * Runs entirely inside onStartCommand. If user.txt exists, its text goes to Global.setUser; then a
 * Message with what = 1 is sent through the Messenger found under the extra "load_user", and the
 * service stops.
 */
package pe.com.talrolor.app.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Loads the user remembered from the last sign-in, then tells the splash with what = 1.
 */
public class InitDataService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Filer.exists(this, "user.txt")) {
            Global.setUser(Filer.read(this, "user.txt"));
        }
        // The signal is sent whether or not a saved user was found.
        Messenger messenger = intent.getParcelableExtra("load_user");
        try {
            messenger.send(Message.obtain(null, 1));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
