package app.ui;

import app.ui.L_2;

import app.view.LegacyWindowInsetsController;
import app.view.WindowInsetsControllerApi26;
import app.view.WindowInsetsControllerApi30;

import android.os.Build;
import android.view.View;
import android.view.Window;

import attributes.NavigationBarHelper;
import decor.DecorViewHelper;
import T0.e_2;
import kotlin.jvm.internal.Intrinsics;

public class ContrastSystemBarStyler extends WindowAttributesSystemBarStyler {
    @Override
    public void T0(L_2 statusBarStyle, L_2 navigationBarStyle, Window window, View view, boolean statusBarDark, boolean navigationBarDark) {
        Intrinsics.checkNotNullParameter(statusBarStyle, "statusBarStyle");
        Intrinsics.checkNotNullParameter(navigationBarStyle, "navigationBarStyle");
        Intrinsics.checkNotNullParameter(window, "window");
        Intrinsics.checkNotNullParameter(view, "view");
        e1.q_2.n(window);
        // A c of 0 forces a transparent bar regardless of the dark flags.
        window.setStatusBarColor(statusBarStyle.c == 0 ? SystemBarScrims.transparent : statusBarDark ? statusBarStyle.b : statusBarStyle.a);
        int i = navigationBarStyle.c;
        window.setNavigationBarColor(i == 0 ? SystemBarScrims.transparent : navigationBarDark ? navigationBarStyle.b : navigationBarStyle.a);
        NavigationBarHelper.configure(window);
        // Contrast enforcement is on only for a transparent navigation bar, so a coloured bar is
        // shown exactly as set.
        window.setNavigationBarContrastEnforced(i == 0);
        new DecorViewHelper(view, 9);
        int i2 = Build.VERSION.SDK_INT;
        // The same API split applies here: 30 and up, 26 to 29, or older.
        e_2 windowInsetsControllerApi30 = i2 >= 30 ? new WindowInsetsControllerApi30(window) : i2 >= 26 ? new WindowInsetsControllerApi26(window) : new LegacyWindowInsetsController(window);
        windowInsetsControllerApi30.o(!statusBarDark);
        windowInsetsControllerApi30.n(!navigationBarDark);
    }
}
