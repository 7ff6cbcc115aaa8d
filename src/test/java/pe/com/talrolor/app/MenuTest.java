/*
 * Checks the popup that the main_menu action opens in BaseActivity screens. First it checks which
 * items are visible for each set of user flags, then what the sorteo-history and close items
 * start, and finally what the action bar logo starts. Users are built by Host.user from JSON flag
 * fragments, and Host.reset clears them between tests.
 */
package pe.com.talrolor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * The positions of these ids match the booleans passed to assertShown, so both must change
     * together.
     */
    private static final int[] ITEMS = {R.id.menu_profile, R.id.menu_sorteo, R.id.his_sorteo, R.id.reg_talleres, R.id.menu_panel, R.id.menu_close};

    @Before
    public void setUp() {
        Host.reset();
    }

    private static PopupMenu openMenu(BaseActivity activity) {
        // Clicking main_menu opens a PopupMenu, and the shadow returns the latest one shown.
        shadowOf(activity).clickMenuItem(R.id.main_menu);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void assertShown(boolean... shown) {
        // A new Profile each call rebuilds the menu from the current Global.user. shown needs
        // ITEMS.length entries, and the item's title labels a failed assertion.
        Menu menu = openMenu(Robolectric.buildActivity(Profile.class).setup().get()).getMenu();
        for (int i = 0; i < ITEMS.length; i++) {
            assertEquals(menu.findItem(ITEMS[i]).getTitle().toString(), shown[i], menu.findItem(ITEMS[i]).isVisible());
        }
    }

    @Test
    public void itemsFollowTheUsersFlags() {
        // Flags are appended after codigo, hence the leading comma. For example, the JSON becomes
        // {"codigo": "0000001", "hasSorteos": true, ...}.
        Host.user("0000001", ", \"hasSorteos\": true, \"distribuidorAutorizado\": true, \"hasWorkshops\": true");
        assertShown(true, true, true, true, true, true);
        Host.user("0000002", ", \"distribuidorAutorizado\": true");
        // With only distribuidorAutorizado, the two sorteo items and reg_talleres are expected to
        // be hidden.
        assertShown(true, false, false, false, true, true);
        Host.reset();
        // With no user signed in, only menu_close is expected to be visible.
        assertShown(false, false, false, false, false, true);
    }

    @Test
    public void itemsOpenTheirScreens() {
        Host.user("0000001", ", \"hasSorteos\": true");
        Catalog catalog = CatalogTest.open(new Intent(RuntimeEnvironment.getApplication(), Catalog.class));
        PopupMenu popup = openMenu(catalog);
        // The listener is called directly with the item, skipping any popup drawing.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.his_sorteo));
        assertEquals(HistoricoSorteos.class.getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());

        // The same popup is reused after the first item. Close starts Intro and must also finish
        // the catalog.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_close));
        assertEquals(Intro.class.getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(catalog.isFinishing());
    }

    @Test
    public void logoLeadsToThePanelAlone() {
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        profile.getSupportActionBar().getCustomView().findViewById(R.id.ivAppLogo).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK is what makes the panel the only screen left.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(profile.isFinishing());
    }
}
