/*
 * Styles a window's status and navigation bars for edge-to-edge drawing. It lets content draw
 * behind both bars and colors them from the given styles. It then picks a window-insets controller
 * by SDK level and uses it to set only the status bar's icon appearance.
 */
package app.ui;

import app.view.EdgeToEdge;
import app.view.LegacyWindowInsetsController;
import app.view.WindowInsetsControllerApi26;
import app.view.WindowInsetsControllerApi30;

import android.os.Build;
import android.view.View;
import android.view.Window;

import decor.DecorViewHelper;
import kotlin.jvm.internal.Intrinsics;

public final class BasicSystemBarStyler extends EdgeToEdgeBase {
    @Override
    public void styleSystemBars(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view, boolean statusBarDark, boolean navigationBarDark) {
        Intrinsics.checkNotNullParameter(statusBarStyle, "statusBarStyle");
        Intrinsics.checkNotNullParameter(navigationBarStyle, "navigationBarStyle");
        Intrinsics.checkNotNullParameter(window, "window");
        Intrinsics.checkNotNullParameter(view, "view");
        EdgeToEdge.drawBehindSystemBars(window);
        window.setStatusBarColor(statusBarDark ? statusBarStyle.darkScrim : statusBarStyle.lightScrim);
        // The navigation bar always takes the dark scrim, regardless of navigationBarDark.
        window.setNavigationBarColor(navigationBarStyle.darkScrim);
        new DecorViewHelper(view, 9);
        // API 30 and above get the Api30 controller, API 26 to 29 the Api26 one, and older devices
        // the legacy one. Only the status bar appearance is set, light when statusBarDark is
        // false; the navigation bar's icons are left as they are.
        int sdk = Build.VERSION.SDK_INT;
        (sdk >= Build.VERSION_CODES.R ? new WindowInsetsControllerApi30(window) : sdk >= Build.VERSION_CODES.O ? new WindowInsetsControllerApi26(window) : new LegacyWindowInsetsController(window)).setAppearanceLightStatusBars(!statusBarDark);
    }
}
