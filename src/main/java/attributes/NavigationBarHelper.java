package attributes;

import android.view.Window;

/** Stops the system from darkening the status bar behind light content (API 29 and up). */
public final class NavigationBarHelper {
    private NavigationBarHelper() {
    }

    public static void configure(Window window) {
        window.setStatusBarContrastEnforced(false);
    }
}
