package app.ui;

import app.ui.L_2;

import app.view.LegacyWindowInsetsController;
import app.view.WindowInsetsControllerApi26;
import app.view.WindowInsetsControllerApi30;

import android.os.Build;
import android.view.View;
import android.view.Window;

import decor.DecorViewHelper;

public final class BasicSystemBarStyler extends io.flutter.plugin.editing.a_2 {
    @Override
    public void T0(L_2 statusBarStyle, L_2 navigationBarStyle, Window window, View view, boolean statusBarDark, boolean navigationBarDark) {
        m2.l_2.o(statusBarStyle, "statusBarStyle");
        m2.l_2.o(navigationBarStyle, "navigationBarStyle");
        m2.l_2.o(window, "window");
        m2.l_2.o(view, "view");
        e1.q_2.n(window);
        window.setStatusBarColor(statusBarDark ? statusBarStyle.b : statusBarStyle.a);
        // The navigation bar always takes the b colour, regardless of navigationBarDark.
        window.setNavigationBarColor(navigationBarStyle.b);
        new DecorViewHelper(view, 9);
        // The controller is picked by API level: 30 and up, 26 to 29, or older. Only status-bar
        // icon appearance is set, with light icons when the bar is not dark.
        int i = Build.VERSION.SDK_INT;
        (i >= 30 ? new WindowInsetsControllerApi30(window) : i >= 26 ? new WindowInsetsControllerApi26(window) : new LegacyWindowInsetsController(window)).o(!statusBarDark);
    }
}
