package app.ui;

import android.view.Window;

import attributes.WindowAttributesHelper;

public class WindowAttributesSystemBarStyler extends SystemBarStyler {
    @Override
    public void k(Window window) {
        m2.l_2.o(window, "window");
        WindowAttributesHelper.adjust(window.getAttributes());
    }
}
