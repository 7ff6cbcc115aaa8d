/*
 * isRunning walks the services ActivityManager reports as running and compares each one's class
 * name with the fully qualified name of serviceClass.
 */
package pe.com.talrolor.app.util;

import android.app.ActivityManager;
import android.content.Context;

public class Services {

    public static boolean isRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }
}
