/*
 * Makes a window lay its content out under the status and navigation bars, through the window call
 * on API 30 and later and through decor view flags before that.
 */
package app.view;

import android.os.Build;
import android.view.View;
import android.view.Window;

/** Lets a window's content draw behind the system bars. */
public final class EdgeToEdge {
    private EdgeToEdge() {
    }

    public static void drawBehindSystemBars(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
        } else {
            View decor = window.getDecorView();
            // ORing keeps whatever system UI flags the decor view already had.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
