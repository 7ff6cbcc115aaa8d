/*
 * Shared base for the app's screens. It puts a custom view on a red action bar, and that view's
 * logo can return to MainActivity. It turns the main menu entry into a popup whose items show or
 * hide according to the session held in Global. It also lets the window draw edge to edge and pads
 * a chosen root view by the system bar insets. setInsets must run after setContentView, because it
 * looks up that root view by id.
 */
package pe.com.talrolor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import pe.com.talrolor.app.entities.Colaborador;
import pe.com.talrolor.app.entities.User;
import pe.com.talrolor.app.util.Global;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shorthand that always uses the title layout, whose logo is clickable.
     */
    protected static View setActionBar(final Activity activity, LayoutInflater inflater, ActionBar actionBar) {
        return setActionBar(activity, inflater, actionBar, true);
    }

    /**
     * Hides the default title and shows an inflated custom view over the red background drawable.
     * It returns that view so callers can reach its children. With showTitle true it uses
     * actionbar_title and the logo navigates home. With false it uses actionbar_main_title and the
     * logo gets no click listener.
     */
    protected static View setActionBar(final Activity activity, LayoutInflater inflater, ActionBar actionBar, boolean showTitle) {
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.fondo_rojo));
        View actionBarView = inflater.inflate(showTitle ? R.layout.actionbar_title : R.layout.actionbar_main_title, null);
        ImageView ivAppLogo = actionBarView.findViewById(R.id.ivAppLogo);
        if (showTitle) {
            ivAppLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NEW_TASK together with CLEAR_TASK empties the existing task, so MainActivity
                    // starts as its only activity. Finishing the caller as well closes the current
                    // screen at once.
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
        }
        actionBar.setCustomView(actionBarView);
        return actionBarView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The popup is anchored to the view in the hierarchy that carries the main_menu id.
        if (id == R.id.main_menu) {
            View v = findViewById(R.id.main_menu);
            showPopupMenu(v);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showPopupMenu(View v) {
        Context context = new ContextThemeWrapper(this, R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        MenuItem item_profile = popup.getMenu().findItem(R.id.menu_profile);
        MenuItem item_sorteo = popup.getMenu().findItem(R.id.menu_sorteo);
        MenuItem his_sorteo = popup.getMenu().findItem(R.id.his_sorteo);
        MenuItem reg_talleres = popup.getMenu().findItem(R.id.reg_talleres);
        MenuItem item_panel = popup.getMenu().findItem(R.id.menu_panel);
        User user = Global.user;
        Colaborador colaborador = Global.colaborador;
        // A session counts as logged in only when both user and colaborador are set. The &&
        // short-circuits in the next lines keep either from being dereferenced while it is null.
        boolean isLogged = user != null && colaborador != null;
        item_profile.setVisible(isLogged);
        item_sorteo.setVisible(isLogged && user.isHasSorteos());
        // The history entry also needs a non-empty list of sorteo months for the collaborator.
        his_sorteo.setVisible(isLogged && user.isHasSorteos() && !colaborador.getMesesSorteo().isEmpty());
        item_panel.setVisible(isLogged);
        // Unlike the other entries, the workshop entry depends only on the user, not on the
        // collaborator. It needs workshops enabled plus either authorized distributor status or
        // sorteos.
        reg_talleres.setVisible(user != null && (user.isDistribuidorAutorizado() || user.isHasSorteos()) && user.isHasWorkshops());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.menu_profile) {
                    Intent intent = new Intent(context, Profile.class);
                    startActivity(intent);
                } else if (id == R.id.menu_sorteo) {
                    Intent intent = new Intent(context, RegSorteo.class);
                    startActivity(intent);
                } else if (id == R.id.his_sorteo) {
                    Intent intent = new Intent(context, HistoricoSorteos.class);
                    startActivity(intent);
                } else if (id == R.id.reg_talleres) {
                    Intent intent = new Intent(context, FormRegTalleres.class);
                    startActivity(intent);
                } else if (id == R.id.menu_panel) {
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                } else if (id == R.id.menu_close) {
                    // Closing starts Intro with CLEAR_TOP and NEW_TASK and finishes this screen.
                    Intent intent = new Intent(context, Intro.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
                // Every click is reported as handled, including ids not matched above.
                return true;
            }
        });
        popup.show();
    }

    protected void setInsets(int mainViewId) {
        fixInsets(this, mainViewId);
    }

    public static void fixInsets(Activity activity, int mainViewId) {
        // Lets content draw behind the status and navigation bars; the listener below gives that
        // space back as padding.
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);

        View mainView = activity.findViewById(mainViewId);
        ViewCompat.setOnApplyWindowInsetsListener(
                mainView,
                (v, insets) -> {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    // This replaces whatever padding the layout gave the view, each time insets
                    // are dispatched. For example, a 24px status bar and a 48px navigation bar
                    // give top 24 and bottom 48. Returning the insets unconsumed lets child views
                    // receive them too.
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                    return insets;
                }
        );
    }
}
