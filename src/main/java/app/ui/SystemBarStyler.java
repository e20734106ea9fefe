package app.ui;

import app.ui.L_2;

import app.view.LegacyWindowInsetsController;
import app.view.WindowInsetsControllerApi26;
import app.view.WindowInsetsControllerApi30;

import android.os.Build;
import android.view.View;
import android.view.Window;

import decor.DecorViewHelper;
import T0.e_2;
import kotlin.jvm.internal.Intrinsics;

public class SystemBarStyler extends io.flutter.plugin.editing.a_2 {
    @Override
    public void T0(L_2 statusBarStyle, L_2 navigationBarStyle, Window window, View view, boolean statusBarDark, boolean navigationBarDark) {
        Intrinsics.checkNotNullParameter(statusBarStyle, "statusBarStyle");
        Intrinsics.checkNotNullParameter(navigationBarStyle, "navigationBarStyle");
        Intrinsics.checkNotNullParameter(window, "window");
        Intrinsics.checkNotNullParameter(view, "view");
        e1.q_2.n(window);
        // Each bar picks b when dark and a otherwise.
        window.setStatusBarColor(statusBarDark ? statusBarStyle.b : statusBarStyle.a);
        window.setNavigationBarColor(navigationBarDark ? navigationBarStyle.b : navigationBarStyle.a);
        new DecorViewHelper(view, 9);
        int i = Build.VERSION.SDK_INT;
        // The same API split applies here: 30 and up, 26 to 29, or older.
        e_2 windowInsetsControllerApi30 = i >= 30 ? new WindowInsetsControllerApi30(window) : i >= 26 ? new WindowInsetsControllerApi26(window) : new LegacyWindowInsetsController(window);
        // Light icons are requested for each bar whose background is not dark, so the icons
        // contrast with it.
        windowInsetsControllerApi30.o(!statusBarDark);
        windowInsetsControllerApi30.n(!navigationBarDark);
    }
}
