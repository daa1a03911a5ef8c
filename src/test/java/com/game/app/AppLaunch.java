/*
 * Boots the app under Robolectric through the launcher intent and lets the main looper run 2.5
 * seconds of simulated time. It then prints the visible view tree of the activity window and of
 * any showing dialog, and renders both into one PNG. The print helper walks views depth-first and
 * writes a line only for views with an id or text. The dialog is drawn centred over a dimmed layer
 * on top of the activity screen.
 */
package com.game.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start command, not a test: opens the app as its launcher does, prints the screen and writes
 * target/screen.png. Run: mvn -B test -Dtest=AppLaunch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppLaunch {
    @Test
    public void launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() drives the lifecycle through resume and the first layout, so the decor view has
        // a size before the bitmap is made from it below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Advances the paused main looper by 2500 ms so that delayed posts scheduled during
        // startup run before the snapshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        View decor = activity.getWindow().getDecorView();
        System.out.println("== screen");
        print(decor, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // The dialog is centred by its size difference. At w411dp and xxhdpi the decor is 1233
            // px wide, so a 1000 px dialog is shifted by 116.5 px. drawColor fills the whole clip,
            // not only the dialog area, so the entire screen is dimmed.
            canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
            canvas.drawColor(0x99000000);
            d.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screen.png");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // getResourceEntryName gives only the bare entry name of the id; views without an id get
        // an empty string.
        String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Unnamed containers are not printed, but their children are still visited below.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
        }
        if (v instanceof ViewGroup) {
            // Robolectric runs view animations without frames: drop faded-out views as a frame would.
            ((ViewGroup) v).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
