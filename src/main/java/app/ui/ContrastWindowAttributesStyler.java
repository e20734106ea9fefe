/*
 * Reuses the contrast-aware bar styling and replaces the cutout step with
 * WindowAttributesHelper.applyContrast on the window's layout attributes.
 */
package app.ui;

import android.view.Window;

import attributes.WindowAttributesHelper;
import kotlin.jvm.internal.Intrinsics;

public final class ContrastWindowAttributesStyler extends ContrastSystemBarStyler {
    @Override
    public void adjustCutoutMode(Window window) {
        Intrinsics.checkNotNullParameter(window, "window");
        WindowAttributesHelper.applyContrast(window.getAttributes());
    }
}
