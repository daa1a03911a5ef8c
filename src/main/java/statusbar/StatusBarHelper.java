package statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

/**
 * Status bar colouring.
 */
public class StatusBarHelper {
    /** Sets the status bar to the colour, given as "#RRGGBB". */
    public static void setStatusBarColor(String color, Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.parseColor(color));
    }
}
