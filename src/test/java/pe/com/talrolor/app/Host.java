package pe.com.talrolor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pe.com.talrolor.app.entities.Colaborador;
import pe.com.talrolor.app.entities.User;
import pe.com.talrolor.app.util.DialogInit;
import pe.com.talrolor.app.util.Global;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the tests and the start: runs each service the app started and lets
 * the main looper work while the server stand-in answers.
 */
public class Host {

    /**
     * Serves the app until done holds or 10 s of real time pass.
     */
    public static boolean waitFor(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            step();
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    /**
     * Lets app time pass (postDelayed work runs), serving the app meanwhile.
     */
    public static void pass(Duration time) {
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            step();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        step();
    }

    /**
     * Runs the services started so far and the main looper's work, with a little real time for
     * the server's answers.
     */
    private static void step() {
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Forgets what an earlier test left in the app's statics.
     */
    public static void reset() {
        Global.user = null;
        Global.colaborador = null;
        Global.cuentas = new ArrayList<>();
        Coleccion.colTitle = null;
        MainActivity.ploading = true;
        MainActivity.portadaGallery = null;
        DialogInit.inicialImgPath = null;
    }

    /**
     * Signs a user in as the server's login answer would, with the flags given as JSON members.
     */
    public static User user(String codigo, String flags) {
        Global.user = new Gson().fromJson("{\"codigo\": \"" + codigo + "\"" + flags + "}", User.class);
        Global.colaborador = new Gson().fromJson(flags.contains("hasSorteos") ? "{\"mesesSorteo\": [\"2026-12\"]}" : "{\"mesesSorteo\": []}", Colaborador.class);
        return Global.user;
    }

    @SuppressWarnings("unchecked")
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> service = Robolectric.buildService(cls, intent);
                service.create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
