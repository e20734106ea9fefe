/*
 * Keeps the dark and light bar styling and adds a cutout step that passes the window's current
 * layout attributes to WindowAttributesHelper.adjust.
 */
package app.ui;

import android.view.Window;

import attributes.WindowAttributesHelper;
import kotlin.jvm.internal.Intrinsics;

public class WindowAttributesSystemBarStyler extends SystemBarStyler {
    @Override
    public void adjustCutoutMode(Window window) {
        Intrinsics.checkNotNullParameter(window, "window");
        WindowAttributesHelper.adjust(window.getAttributes());
    }
}
