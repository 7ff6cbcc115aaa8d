/*
 * Robolectric tests of the catalogue screen. They cover the path from the main panel to Pedido and
 * back, how articles group under designs and react to the search box, and ArtInfo's minimum stock.
 * They also check the availability and warning marks, photos that arrive by refresh or broadcast,
 * and the price calculator. The static helpers open, lvDisenos, gallery, receivers and visible are
 * shared with AdvancedTest. Each test resets Host and signs in user 0000001 with no cv fields, and
 * waits with Host.waitFor wherever the list or a photo loads later.
 */
package pe.com.talrolor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.nio.file.Files;
import java.nio.file.Paths;

import pe.com.talrolor.app.adapters.ArtFinderAdapter;
import pe.com.talrolor.app.entities.Cuenta;
import pe.com.talrolor.app.entities.Diseno;
import pe.com.talrolor.app.util.ArtInfo;
import pe.com.talrolor.app.util.Global;
import pe.com.talrolor.app.util.ImagesServices;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.reset();
        Host.user("0000001", "");
    }

    /**
     * Fails the test unless the list gets its adapter, so callers always receive a catalogue with
     * data.
     */
    static Catalog open(Intent intent) {
        Catalog catalog = Robolectric.buildActivity(Catalog.class, intent).setup().get();
        assertTrue(Host.waitFor(() -> lvDisenos(catalog).getAdapter() != null));
        return catalog;
    }

    static ListView lvDisenos(Activity activity) {
        return activity.findViewById(R.id.lvDisenos);
    }

    /**
     * The article views of the design in the given row, built as the list shows them.
     */
    static LinearLayout gallery(ListView list, int row) {
        // Passing null as the recycled view makes the adapter build a new row on every call. Each
        // call therefore reflects the current state, and separate calls never share views.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.llGallery);
    }

    /**
     * How many receivers wait for the photos that arrive.
     */
    static int receivers() {
        // Counts the registered receivers that match the action ImagesServices broadcasts.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("upload_catalog_item")).size();
    }

    static boolean visible(View item, int id) {
        return item.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void givePhoto(String id) throws Exception {
        // Puts the stub photo at the path the adapter looks in.
        Files.copy(Paths.get("stubs/gallery/webarticles/" + id + ".png"), ArtFinderAdapter.getFileFromArt(app, id, "png").toPath());
    }

    @Test
    public void panelToCatalogToPedidoAndBack() {
        // The account is in Global before Pedido is built, and Pedido shows it in llCuentas.
        Global.cuentas.add(new Cuenta("193-2045678-0-12", null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnCatalogo).performClick();
        Catalog catalog = open(shadowOf(main).getNextStartedActivity());

        // From the plain catalogue, the cart opens Pedido and closes the catalogue.
        gallery(lvDisenos(catalog), 0).getChildAt(0).findViewById(R.id.ivCart).performClick();
        Intent toPedido = shadowOf(catalog).getNextStartedActivity();
        assertEquals(Pedido.class.getName(), toPedido.getComponent().getClassName());
        assertTrue(catalog.isFinishing());

        Pedido pedido = Robolectric.buildActivity(Pedido.class, toPedido).setup().get();
        LinearLayout llArticulos = pedido.findViewById(R.id.llArticulos);
        // Row text: the code, three spaces, "S/ " and the price with two decimals.
        assertEquals("ALH-01   S/ 35.50", ((TextView) llArticulos.getChildAt(0)).getText().toString());
        LinearLayout llCuentas = pedido.findViewById(R.id.llCuentas);
        assertEquals("193-2045678-0-12", ((TextView) llCuentas.getChildAt(0).findViewById(R.id.tvCuenta)).getText().toString());

        pedido.findViewById(R.id.btnAgregar).performClick();
        Intent toCatalog = shadowOf(pedido).getNextStartedActivity();
        // Agregar reopens the catalogue with from_pedido, where a pick finishes with a result
        // instead of starting Pedido.
        assertTrue(toCatalog.getBooleanExtra("from_pedido", false));
        Catalog pick = open(toCatalog);
        // Row 1, article 1 is BAH-02.
        gallery(lvDisenos(pick), 1).getChildAt(1).findViewById(R.id.ivCart).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // Handing the result back appends a second article row.
        shadowOf(pedido).receiveResult(toCatalog, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals(2, llArticulos.getChildCount());
        assertEquals("BAH-02   S/ 18.00", ((TextView) llArticulos.getChildAt(1)).getText().toString());
    }

    @Test
    public void articlesAreGroupedUnderTheirDesignsAndSearchNarrows() {
        ActivityController<Catalog> controller = Robolectric.buildActivity(Catalog.class, new Intent(app, Catalog.class)).setup();
        Catalog catalog = controller.get();
        ListView list = lvDisenos(catalog);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null));
        // Six articles fall into four designs in name order, sized 2, 2, 1 and 1.
        assertEquals(4, list.getAdapter().getCount());
        String[] names = {"Alhambra", "Bahía", "Cusco", "Damasco"};
        int[] sizes = {2, 2, 1, 1};
        for (int i = 0; i < 4; i++) {
            Diseno diseno = (Diseno) list.getAdapter().getItem(i);
            assertEquals(names[i], diseno.getDescripcion());
            assertEquals(sizes[i], diseno.getArticulos().size());
        }
        // ALH-02 is the second article under Alhambra.
        assertEquals("ALH-02", ((Diseno) list.getAdapter().getItem(0)).getArticulos().get(1).getCodigo());

        EditText etQuery = catalog.findViewById(R.id.etQuery);
        // The lowercase "bah" still finds Bahía; the count is awaited, not read at once.
        etQuery.setText("bah");
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("Bahía", ((Diseno) list.getAdapter().getItem(0)).getDescripcion());
        etQuery.setText("");
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 4));

        // Only the list that shows listens for photos, and nothing once the screen is gone.
        assertEquals(1, receivers());
        controller.pause().stop().destroy();
        assertEquals(0, receivers());
    }

    @Test
    public void artInfoMinimumStock() {
        // Expected minimums: a first argument of 1 gives 10 and 2 gives 1, and a second argument
        // of true gives 1. With the last argument true, 2.5 rounds up to 3 and 2 stays 2.
        assertEquals(10, ArtInfo.getMinStockByTipo(1, false, 0, false));
        assertEquals(1, ArtInfo.getMinStockByTipo(2, false, 0, false));
        assertEquals(1, ArtInfo.getMinStockByTipo(1, true, 0, false));
        assertEquals(3, ArtInfo.getMinStockByTipo(1, true, 2.5f, true));
        assertEquals(2, ArtInfo.getMinStockByTipo(2, false, 2f, true));
    }

    @Test
    public void availabilityAndWarningMarks() throws Exception {
        // Only 0000201's photo is on disk when the list is built.
        givePhoto("0000201");
        Catalog catalog = open(new Intent(app, Catalog.class));
        ListView list = lvDisenos(catalog);

        // ALH-01 offers the cart and the calculator; ALH-02 has no cart but shows the restock
        // mark.
        View alh01 = gallery(list, 0).getChildAt(0), alh02 = gallery(list, 0).getChildAt(1);
        assertTrue(visible(alh01, R.id.ivCart));
        assertTrue(visible(alh01, R.id.ivCalc));
        assertTrue(!visible(alh02, R.id.ivCart) && visible(alh02, R.id.ivRepStock));
        assertTrue("a warning waits for the photo", !visible(alh02, R.id.ivWarning));

        View bah01 = gallery(list, 1).getChildAt(0), bah02 = gallery(list, 1).getChildAt(1);
        assertTrue("category 05 is always available", visible(bah01, R.id.ivCart));
        assertTrue(visible(bah01, R.id.ivWarning));
        assertTrue("handup stock 2.5 rounds up to 3", visible(bah02, R.id.ivCart));
        assertTrue("direct import needs 1", visible(gallery(list, 2).getChildAt(0), R.id.ivCart));

        // An article without stock only shows a toast when clicked.
        alh02.performClick();
        assertEquals("No hay stock disponible", ShadowToast.getTextOfLatestToast());
        // Damasco's article opens Photo for viewing, not adding, with the warning.
        gallery(list, 3).getChildAt(0).performClick();
        Intent toPhoto = shadowOf(catalog).getNextStartedActivity();
        assertEquals(Photo.class.getName(), toPhoto.getComponent().getClassName());
        assertTrue(!toPhoto.getBooleanExtra("ADD", true) && toPhoto.getBooleanExtra("is_warning", false));

        // Changing the user takes effect on the next row built: user 0000002 loses the calculator.
        Host.user("0000002", "");
        assertTrue(!visible(gallery(list, 0).getChildAt(0), R.id.ivCalc));
    }

    @Test
    public void refreshAndBroadcastShowPhotosThatArrive() throws Exception {
        Catalog catalog = open(new Intent(app, Catalog.class));
        ListView list = lvDisenos(catalog);
        ImageView alh01 = gallery(list, 0).getChildAt(0).findViewById(R.id.ivPhoto);
        File file = ArtFinderAdapter.getFileFromArt(app, "0000101", "png");
        // Before its file exists, the photo's absolute path is a key of catalog.noLoadeds.
        assertTrue(catalog.noLoadeds.containsKey(file.getAbsolutePath()));

        givePhoto("0000101");
        // Refresh loads the new file at once, so no wait is needed before the check.
        catalog.findViewById(R.id.btnRefresh).performClick();
        assertTrue(alh01.getDrawable() instanceof BitmapDrawable);
        assertTrue(!catalog.noLoadeds.containsKey(file.getAbsolutePath()));

        // ImagesServices downloads the others and tells the adapter, which shows photo and warning.
        View bah01 = gallery(list, 1).getChildAt(0);
        ImageView dam01 = gallery(list, 3).getChildAt(0).findViewById(R.id.ivPhoto);
        // The service fills in the missing photos; bah01's arrives with its warning mark.
        app.startService(new Intent(app, ImagesServices.class));
        assertTrue(Host.waitFor(() -> ((ImageView) bah01.findViewById(R.id.ivPhoto)).getDrawable() instanceof BitmapDrawable));
        assertTrue(visible(bah01, R.id.ivWarning));
        // The run ends here, with its last photo, so none of its answers reaches the next test.
        assertTrue(Host.waitFor(() -> dam01.getDrawable() instanceof BitmapDrawable));
    }

    /**
     * ALH-01 costs 35.50, so a quantity of 2.5 gives 88.75, and an empty quantity counts as 0.
     */
    @Test
    public void calculatorMultipliesPriceByQuantity() {
        Catalog catalog = open(new Intent(app, Catalog.class));
        gallery(lvDisenos(catalog), 0).getChildAt(0).findViewById(R.id.ivCalc).performClick();
        android.app.Dialog calc = ShadowDialog.getLatestDialog();
        assertEquals("ALH-01", ((TextView) calc.findViewById(R.id.tvCodigo)).getText().toString());
        EditText etCantidad = calc.findViewById(R.id.etCantidad);
        TextView tvTotal = calc.findViewById(R.id.tvTotal);
        etCantidad.setText("2.5");
        assertEquals("S/ 88.75", tvTotal.getText().toString());
        etCantidad.setText("");
        assertEquals("S/ 0.00", tvTotal.getText().toString());
    }
}
