package attributes;

import android.view.WindowManager;

/** Lets the window draw into the display cutout: adjust on short edges, applyContrast always. */
public final class WindowAttributesHelper {
    private WindowAttributesHelper() {
    }

    public static void adjust(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    public static void applyContrast(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
