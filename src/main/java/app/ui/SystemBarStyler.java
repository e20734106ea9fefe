/*
 * Styles a window's status and navigation bars for edge-to-edge drawing. Each bar is colored from
 * its own style and dark flag. The icon appearance of both bars is then set through a controller
 * picked by SDK level.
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
import app.view.WindowInsetsControllerBase;
import kotlin.jvm.internal.Intrinsics;

public class SystemBarStyler extends EdgeToEdgeBase {
    @Override
    public void styleSystemBars(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view, boolean statusBarDark, boolean navigationBarDark) {
        Intrinsics.checkNotNullParameter(statusBarStyle, "statusBarStyle");
        Intrinsics.checkNotNullParameter(navigationBarStyle, "navigationBarStyle");
        Intrinsics.checkNotNullParameter(window, "window");
        Intrinsics.checkNotNullParameter(view, "view");
        EdgeToEdge.drawBehindSystemBars(window);
        // Each bar takes its dark scrim when dark and its light scrim otherwise.
        window.setStatusBarColor(statusBarDark ? statusBarStyle.darkScrim : statusBarStyle.lightScrim);
        window.setNavigationBarColor(navigationBarDark ? navigationBarStyle.darkScrim : navigationBarStyle.lightScrim);
        new DecorViewHelper(view, 9);
        int sdk = Build.VERSION.SDK_INT;
        // API 30 and above use the Api30 controller, API 26 to 29 the Api26 one, and anything
        // older the legacy controller.
        WindowInsetsControllerBase controller = sdk >= Build.VERSION_CODES.R ? new WindowInsetsControllerApi30(window) : sdk >= Build.VERSION_CODES.O ? new WindowInsetsControllerApi26(window) : new LegacyWindowInsetsController(window);
        // A bar not flagged dark gets the light appearance, which on Android means dark icons
        // drawn over a light bar.
        controller.setAppearanceLightStatusBars(!statusBarDark);
        controller.setAppearanceLightNavigationBars(!navigationBarDark);
    }
}
