/*
 * Opens Intro with location granted and lets three seconds of app time pass. It then collects the
 * activity's decor view followed by each dialog still showing, and draws each one into a bitmap
 * saved as target/launch-N.png, numbered from 1 in that order. For each window it prints the file
 * name and size, then the window's visible texts in depth-first order. Native graphics mode makes
 * the drawing produce real pixels.
 */
package pe.com.talrolor.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, not a test: `mvn test -Dtest=Launch` opens the app as a user would, then saves a
 * picture of each window open after 3 s (target/launch-N.png) and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        Host.pass(Duration.ofSeconds(3));

        List<View> windows = new ArrayList<>();
        windows.add(intro.getWindow().getDecorView());
        // The shown-dialogs list also holds dismissed dialogs, so only those still showing are
        // pictured.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) windows.add(dialog.getWindow().getDecorView());
        }
        for (int i = 0; i < windows.size(); i++) {
            View window = windows.get(i);
            File picture = new File("target/launch-" + (i + 1) + ".png");
            // Bitmap.createBitmap rejects a zero width or height, so a window that has not been
            // laid out makes the run fail here.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== " + picture + " (" + window.getWidth() + "x" + window.getHeight() + ")");
            printTexts(window);
        }
    }

    /**
     * An invisible or gone view is skipped along with its whole subtree. An empty EditText with
     * hint h prints as [h], and empty texts print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            if (text.isEmpty() && tv instanceof EditText && tv.getHint() != null) text = "[" + tv.getHint() + "]";
            if (!text.isEmpty()) System.out.println("   " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
