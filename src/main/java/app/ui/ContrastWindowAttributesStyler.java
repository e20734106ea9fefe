package app.ui;

import android.view.Window;

import attributes.WindowAttributesHelper;

public final class ContrastWindowAttributesStyler extends ContrastSystemBarStyler {
    @Override
    public void k(Window window) {
        // Same as the parent's hook, but the attributes go to applyContrast instead of adjust.
        m2.l_2.o(window, "window");
        WindowAttributesHelper.applyContrast(window.getAttributes());
    }
}
