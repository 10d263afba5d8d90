// Stand-in for the status bar tint library: makes the status bar translucent.
package qiu.niorgai;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarCompat {

    /** Lays the activity out under a translucent status bar; with {@code hideBackground} the bar is fully clear. */
    public static void translucentStatusBar(Activity activity, boolean hideBackground) {
        Window window = activity.getWindow();
        // Unlike the library, this stub never clears fitsSystemWindows on the content's first
        // child.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (hideBackground && Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
