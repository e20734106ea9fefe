/*
 * Sets light or dark system bar icons on API 30 and later by changing one appearance bit on the
 * window's insets controller.
 */
package app.view;

import android.view.Window;
import android.view.WindowInsetsController;

/** API 30 and up: light bar icons through the window's insets controller appearance. */
public class WindowInsetsControllerApi30 extends WindowInsetsControllerBase {
    private final Window window;

    public WindowInsetsControllerApi30(Window window) {
        this.window = window;
    }

    private void setAppearance(int appearance, boolean on) {
        // The mask confines the change to one bit: turning light status icons off passes (0,
        // APPEARANCE_LIGHT_STATUS_BARS), which clears that bit and leaves the navigation bar bit
        // as it was.
        window.getInsetsController().setSystemBarsAppearance(on ? appearance : 0, appearance);
    }

    @Override
    public void setAppearanceLightStatusBars(boolean light) {
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
    }

    @Override
    public void setAppearanceLightNavigationBars(boolean light) {
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
    }
}
