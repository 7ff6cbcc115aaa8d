/*
 * Drives the Intro activity under Robolectric and checks what it leaves behind: shown dialogs, the
 * statics in Global, Coleccion and MainActivity, files under the app's files dir, and the activity
 * it starts. Each test clears those statics first, then builds Intro and lets three seconds of app
 * time pass so delayed start-up work runs. Host.waitFor then runs started services and the main
 * looper until a condition holds or ten seconds of real time pass. The helpers build on one
 * another: signIn looks up the login dialog with shown and clicks its button, and waitForActivity
 * polls for the activity that sign-in starts.
 */
package pe.com.talrolor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import pe.com.talrolor.app.adapters.ArtFinderAdapter;
import pe.com.talrolor.app.entities.Cuenta;
import pe.com.talrolor.app.util.DialogInit;
import pe.com.talrolor.app.util.DialogPublicidad;
import pe.com.talrolor.app.util.DialogVersion;
import pe.com.talrolor.app.util.Global;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The statics persist from one test to the next, so without this a user or account list
        // left by an earlier test would change what Intro shows and skew the assertions.
        Host.reset();
    }

    private Intro start() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // Three seconds of app time lets postDelayed work queued during setup run before a test
        // looks for dialogs.
        Host.pass(Duration.ofSeconds(3));
        return intro;
    }

    /**
     * ShadowDialog keeps every dialog ever shown, dismissed ones included, so the isShowing check
     * is what makes a null result mean the dialog has closed; the first match wins.
     */
    private static <T extends Dialog> T shown(Class<T> cls) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(dialog) && dialog.isShowing()) return cls.cast(dialog);
        }
        return null;
    }

    private void signIn(String codigo, String clave) {
        // Needs a showing DialogInit; with none, dialog is null and the first findViewById throws.
        DialogInit dialog = shown(DialogInit.class);
        ((EditText) dialog.findViewById(R.id.etCodigo)).setText(codigo);
        ((EditText) dialog.findViewById(R.id.etClave)).setText(clave);
        dialog.findViewById(R.id.btnIngresar).performClick();
    }

    private Intent waitForActivity() {
        // A one-slot array because the lambda cannot assign a local; getNextStartedActivity
        // consumes the intent, so it must be kept when taken. The result is null if nothing starts
        // within ten seconds.
        Intent[] started = new Intent[1];
        Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void startUpLoadsTheDataAndShowsTheDialogs() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        // The ads and version dialogs, two accounts and ploading turning false can arrive in any
        // order, so the test waits for all four together.
        assertTrue(Host.waitFor(() -> shown(DialogPublicidad.class) != null && shown(DialogVersion.class) != null
                && Global.cuentas.size() == 2 && !MainActivity.ploading));

        DialogInit dialogInit = shown(DialogInit.class);
        assertNotNull(dialogInit);
        assertNotNull(((ImageView) dialogInit.findViewById(R.id.ivInicial)).getDrawable());

        assertEquals("Colección Verano 2027", Coleccion.colTitle);
        assertEquals(2, MainActivity.portadaGallery.size());
        // Each account's logo is a local path, so this checks the logos were downloaded.
        for (Cuenta cuenta : Global.cuentas) assertTrue(new File(cuenta.getLogo()).exists());
        assertEquals("193-2045678-0-12", Global.cuentas.get(0).getCuenta());
        // Only 0000401 is waited for; 0000101 is checked once, so it must already exist by the
        // time this wait ends.
        assertTrue(Host.waitFor(() -> ArtFinderAdapter.getFileFromArt(app, "0000401", "png").exists()));
        assertTrue(ArtFinderAdapter.getFileFromArt(app, "0000101", "png").exists());
        assertTrue(new File(app.getFilesDir(), "videos/presentacion.mp4").exists());
    }

    @Test
    public void refusedLocationStillStartsUp() {
        // Nothing is granted and the rationale flag is set, so Intro sees location as refused.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        start();
        assertNotNull(shown(DialogInit.class));
        assertTrue(Host.waitFor(() -> "Colección Verano 2027".equals(Coleccion.colTitle)));
    }

    @Test
    public void refusedAtTheFirstRequestAfterTheDialogStillStartsUp() {
        // The prompt paused the splash and the user refuses once the dialog is up: the dialog that
        // shows stays the one that gets the data and the back key.
        ActivityController<Intro> asked = Robolectric.buildActivity(Intro.class).setup();
        Host.pass(Duration.ofSeconds(3));
        // Pausing and resuming stands for the system prompt covering the activity, so the denial
        // lands after the dialog is already up.
        asked.pause().resume();
        asked.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(Host.waitFor(() -> "Colección Verano 2027".equals(Coleccion.colTitle)
                && ((ImageView) shown(DialogInit.class).findViewById(R.id.ivInicial)).getDrawable() != null));
        asked.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(Host.waitFor(asked.get()::isFinishing));
    }

    @Test
    public void signInAcceptedOpensThePanelAndIsRemembered() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        signIn("0000001", "1234");
        Intent next = waitForActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0000001", Global.user.getCodigo());
        // isCvUso and the two lottery months come from the server's login answer, not from the
        // typed fields.
        assertTrue(Global.user.isCvUso());
        assertEquals(2, Global.colaborador.getMesesSorteo().size());
        assertNull(shown(DialogInit.class));
        assertTrue(Host.waitFor(() -> !MainActivity.ploading));
        // Built from the intent Intro started, so MainActivity gets the same extras a real launch
        // would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Colección Verano 2027", ((TextView) main.findViewById(R.id.tvColTitle)).getText().toString());
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.llPortada)).getChildCount());

        // Next start: InitDataService loads the remembered user, who enters with empty fields.
        Host.reset();
        start();
        assertEquals("0000001", Global.user.getCodigo());
        // Empty fields succeed here only because a remembered user is loaded; the test below shows
        // empty fields being refused without one.
        signIn("", "");
        assertEquals(MainActivity.class.getName(), waitForActivity().getComponent().getClassName());
    }

    @Test
    public void refusedOrEmptySignInKeepsTheDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        signIn("0000001", "mala");
        // The refusal toast follows the server's answer, so it is waited for; the empty-field
        // toast checked next appears on the click itself.
        assertTrue(Host.waitFor(() -> "Código o clave incorrectos".equals(ShadowToast.getTextOfLatestToast())));
        signIn("", "");
        assertEquals("Ingrese su código y su clave", ShadowToast.getTextOfLatestToast());
        assertNull(Global.user);
        assertNotNull(shown(DialogInit.class));
        // Null here means neither attempt started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backWithTheDialogOpenClosesTheApp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intro intro = start();
        intro.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(Host.waitFor(intro::isFinishing));
    }
}
