package app.ui;

import app.ui.L_2;

import app.view.LegacyWindowInsetsController;
import app.view.WindowInsetsControllerApi26;
import app.view.WindowInsetsControllerApi30;

import android.os.Build;
import android.view.View;
import android.view.Window;

import decor.DecorViewHelper;
import kotlin.jvm.internal.Intrinsics;

public final class BasicSystemBarStyler extends io.flutter.plugin.editing.a_2 {
    @Override
    public void T0(L_2 statusBarStyle, L_2 navigationBarStyle, Window window, View view, boolean statusBarDark, boolean navigationBarDark) {
        Intrinsics.checkNotNullParameter(statusBarStyle, "statusBarStyle");
        Intrinsics.checkNotNullParameter(navigationBarStyle, "navigationBarStyle");
        Intrinsics.checkNotNullParameter(window, "window");
        Intrinsics.checkNotNullParameter(view, "view");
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
