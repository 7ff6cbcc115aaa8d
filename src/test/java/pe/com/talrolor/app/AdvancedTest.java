/*
 * Robolectric tests that drive the advanced search and the photo screen. Each activity is built
 * from the intent the previous one would have started, and results are handed back with
 * receiveResult. Each test starts from Host.reset() and picks a user with Host.user, whose cv
 * fields decide which advanced filters show. The list helpers, the receiver count and the
 * catalogue opener come from CatalogTest. Waits go through Host.waitFor wherever lists or photos
 * arrive later.
 */
package pe.com.talrolor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pe.com.talrolor.app.CatalogTest.gallery;
import static pe.com.talrolor.app.CatalogTest.lvDisenos;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

import pe.com.talrolor.app.adapters.ArtFinderAdapter;
import pe.com.talrolor.app.entities.Diseno;

@RunWith(RobolectricTestRunner.class)
public class AdvancedTest {

    /**
     * Begins with a comma so the five cv fields can follow others in a JSON object; with all of
     * them true, the catalogue shows btnAdvanced.
     */
    private static final String ALL_FLAGS = ", \"cvUso\": true, \"cvTipo\": true, \"cvLinea\": true, \"cvImpDir\": true, \"cvNuevo\": true";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void catalogAdvancedAndCVAdvancedBackToPedido() throws Exception {
        Host.user("0000001", ALL_FLAGS);
        Catalog catalog = CatalogTest.open(new Intent(app, Catalog.class));
        catalog.findViewById(R.id.btnAdvanced).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds
        // Advanced from it itself.
        Intent toAdvanced = shadowOf(catalog).getNextStartedActivity();

        Advanced advanced = Robolectric.buildActivity(Advanced.class, toAdvanced).setup().get();
        ((Spinner) advanced.findViewById(R.id.spUso)).setSelection(1);
        ((CheckBox) advanced.findViewById(R.id.cbNuevo)).setChecked(true);
        advanced.findViewById(R.id.btnBuscar).performClick();
        Intent toCV = shadowOf(advanced).getNextStartedActivity();
        // Position 1 of spUso is "Hogar", and a checked cbNuevo sends "1". The unchecked import
        // box sends an empty string, not a missing extra.
        assertEquals("Hogar", toCV.getStringExtra("sel_usos"));
        assertEquals("1", toCV.getStringExtra("sel_nuevos"));
        assertEquals("", toCV.getStringExtra("sel_imp_dir"));

        ActivityController<CVAdvanced> cvController = Robolectric.buildActivity(CVAdvanced.class, toCV).setup();
        CVAdvanced cv = cvController.get();
        assertTrue(Host.waitFor(() -> lvDisenos(cv).getAdapter() != null));
        // The title joins "Tapices" with "Hogar" and "Nuevos".
        assertEquals("Tapices Hogar Nuevos", ((TextView) cv.findViewById(R.id.tvTitle)).getText().toString());
        // Both filters together leave only Damasco.
        assertEquals(1, lvDisenos(cv).getAdapter().getCount());
        assertEquals("Damasco", ((Diseno) lvDisenos(cv).getAdapter().getItem(0)).getDescripcion());

        // Without the "nuevos" filter Alhambra comes too; typing narrows the list further.
        toCV.putExtra("sel_nuevos", "");
        // The same intent, reused without nuevos, gives a second live CVAdvanced listing two
        // designs.
        CVAdvanced hogar = Robolectric.buildActivity(CVAdvanced.class, toCV).setup().get();
        assertTrue(Host.waitFor(() -> lvDisenos(hogar).getAdapter() != null && lvDisenos(hogar).getAdapter().getCount() == 2));
        // A photo that arrives shows on each screen's own row, not only on the last one bound.
        ImageView dam01 = gallery(lvDisenos(cv), 0).getChildAt(0).findViewById(R.id.ivPhoto);
        // Building hogar's row after cv's makes hogar the screen bound last, so the photo must
        // still reach dam01 in cv.
        gallery(lvDisenos(hogar), 1);
        // The file goes where getFileFromArt expects it before the broadcast names it as "id.ext",
        // the form ImagesServices sends.
        Files.copy(Paths.get("stubs/gallery/webarticles/0000401.png"), ArtFinderAdapter.getFileFromArt(app, "0000401", "png").toPath());
        app.sendBroadcast(new Intent("upload_catalog_item").putExtra("ida_ext", "0000401.png"));
        assertTrue(Host.waitFor(() -> dam01.getDrawable() instanceof BitmapDrawable));
        ((EditText) hogar.findViewById(R.id.etSearch)).setText("alh-01");
        // The lowercase query "alh-01" matches code ALH-01 and leaves one article under Alhambra.
        assertTrue(Host.waitFor(() -> ((Diseno) lvDisenos(hogar).getAdapter().getItem(0)).getArticulos().size() == 1));
        // One receiver each for the catalogue and the two screens, until a screen is gone.
        assertEquals(3, CatalogTest.receivers());
        cvController.pause().stop().destroy();
        assertEquals(2, CatalogTest.receivers());

        // The cart on the first article of hogar's first row, ALH-01, ends that screen with
        // RESULT_OK.
        gallery(lvDisenos(hogar), 0).getChildAt(0).findViewById(R.id.ivCart).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(hogar).getResultCode());
        // Each screen hands the result back one level: Advanced finishes on it, and the catalogue
        // then starts Pedido and finishes too.
        shadowOf(advanced).receiveResult(toCV, Activity.RESULT_OK, shadowOf(hogar).getResultIntent());
        assertTrue(advanced.isFinishing());
        shadowOf(catalog).receiveResult(toAdvanced, Activity.RESULT_OK, shadowOf(advanced).getResultIntent());

        Intent toPedido = shadowOf(catalog).getNextStartedActivity();
        assertEquals(Pedido.class.getName(), toPedido.getComponent().getClassName());
        assertEquals("ALH-01", toPedido.getStringExtra("ARTICULO_CODIGO"));
        assertTrue(catalog.isFinishing());
    }

    /**
     * A user with no cv fields gets no advanced button; with cvTipo and cvImpDir, only spTipo and
     * cbImpDir show.
     */
    @Test
    public void advancedShowsOnlyTheUsersFilters() {
        Host.user("0000002", "");
        Catalog none = CatalogTest.open(new Intent(app, Catalog.class));
        assertEquals(View.GONE, none.findViewById(R.id.btnAdvanced).getVisibility());

        Host.user("0000002", ", \"cvTipo\": true, \"cvImpDir\": true");
        Advanced advanced = Robolectric.buildActivity(Advanced.class, new Intent(app, Advanced.class).putExtra("from_pedido", true)).setup().get();
        int[] ids = {R.id.spUso, R.id.spTipo, R.id.spLinea, R.id.cbImpDir, R.id.cbNuevo};
        // Parallel to ids: true where the control must be visible.
        boolean[] shown = {false, true, false, true, false};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], advanced.findViewById(ids[i]).getVisibility() == View.VISIBLE);
        }
        ((Spinner) advanced.findViewById(R.id.spTipo)).setSelection(2);
        ((CheckBox) advanced.findViewById(R.id.cbImpDir)).setChecked(true);
        advanced.findViewById(R.id.btnBuscar).performClick();
        Intent toCV = shadowOf(advanced).getNextStartedActivity();
        assertEquals("", toCV.getStringExtra("sel_usos"));
        // Hidden filters send "", and position 2 of spTipo is "Lino"; the title joins the chosen
        // labels with a space.
        assertEquals("Lino", toCV.getStringExtra("sel_tipos"));
        assertEquals("1", toCV.getStringExtra("sel_imp_dir"));
        assertEquals("Lino Importación directa", toCV.getStringExtra("title"));
        // A from_pedido flag given to Advanced is passed on to the list screen.
        assertTrue(toCV.getBooleanExtra("from_pedido", false));
    }

    /**
     * ADD decides whether the add button shows; the code is "X-" plus the id, and the warning flag
     * is always set.
     */
    private static Intent toPhoto(String id, boolean add) {
        return new Intent(RuntimeEnvironment.getApplication(), Photo.class).putExtra("ARTICULO_ID", id)
                .putExtra("ARTICULO_EXT", "png").putExtra("ARTICULO_CODIGO", "X-" + id)
                .putExtra("ADD", add).putExtra("is_warning", true);
    }

    private static boolean shows(Photo photo) {
        // A drawable on viewPhoto means the photo was loaded.
        return ((ImageView) photo.findViewById(R.id.viewPhoto)).getDrawable() != null;
    }

    /**
     * Four cases by id: 0000101 is copied to disk first, 0000201 and 0000301 are left to download,
     * and 0000401 is blocked by a dangling link.
     */
    @Test
    public void photoFromDiskDownloadedOrMissing() throws Exception {
        Host.user("0000001", "");
        Files.copy(Paths.get("stubs/gallery/webarticles/0000101.png"), ArtFinderAdapter.getFileFromArt(app, "0000101", "png").toPath());
        Photo fromDisk = Robolectric.buildActivity(Photo.class, toPhoto("0000101", false)).setup().get();
        // There is no wait here: a photo already on disk is shown during setup.
        assertTrue(shows(fromDisk));
        // is_warning shows ivWarning, and with ADD false neither ivRepStock nor the add button
        // appears.
        assertEquals(View.VISIBLE, fromDisk.findViewById(R.id.ivWarning).getVisibility());
        assertEquals(View.GONE, fromDisk.findViewById(R.id.ivRepStock).getVisibility());
        assertEquals(View.GONE, fromDisk.findViewById(R.id.btnAddToPedido).getVisibility());
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        assertTrue((fromDisk.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        Photo downloaded = Robolectric.buildActivity(Photo.class, toPhoto("0000201", false)).setup().get();
        assertTrue(Host.waitFor(() -> shows(downloaded)));
        // The downloaded photo is also saved where getFileFromArt points.
        assertTrue(ArtFinderAdapter.getFileFromArt(app, "0000201", "png").exists());
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.llPhotoContent).getVisibility());

        Photo missing = Robolectric.buildActivity(Photo.class, toPhoto("0000301", false)).setup().get();
        // A photo the server lacks still ends the loading: the content shows, and no image and no
        // file are left.
        assertTrue(Host.waitFor(() -> missing.findViewById(R.id.llPhotoContent).getVisibility() == View.VISIBLE));
        assertTrue(!shows(missing));
        assertTrue(!ArtFinderAdapter.getFileFromArt(app, "0000301", "png").exists());

        // The download fails (its file can't be written where a broken link stands): the screen
        // still leaves the loader.
        Files.createSymbolicLink(ArtFinderAdapter.getFileFromArt(app, "0000401", "png").toPath(), Paths.get("none/0000401.png"));
        Photo failed = Robolectric.buildActivity(Photo.class, toPhoto("0000401", false)).setup().get();
        assertTrue(Host.waitFor(() -> failed.findViewById(R.id.llPhotoContent).getVisibility() == View.VISIBLE));
        assertTrue(!shows(failed));
    }

    /**
     * With ADD true and a price, the add button returns the article to the caller.
     */
    @Test
    public void addReturnsTheArticle() {
        Host.user("0000001", "");
        Photo photo = Robolectric.buildActivity(Photo.class, toPhoto("0000401", true).putExtra("ARTICULO_PRECIO", 27.5f)).setup().get();
        photo.findViewById(R.id.btnAddToPedido).performClick();
        assertTrue(photo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        Intent result = shadowOf(photo).getResultIntent();
        assertEquals("0000401", result.getStringExtra("ARTICULO_ID"));
        // A delta of 0 requires the float to come back exactly.
        assertEquals(27.5f, result.getFloatExtra("ARTICULO_PRECIO", 0), 0);
        assertTrue(result.getBooleanExtra("from_photo", false));
        assertNull(result.getStringExtra("ARTICULO_CAT"));
    }
}
