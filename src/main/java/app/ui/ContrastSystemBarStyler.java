/*
 * Adds night-mode aware bar colors to the attribute-adjusting styler. Each bar is transparent when
 * its style's night mode is 0, and otherwise takes the dark or light scrim that matches its flag.
 * Navigation contrast enforcement and the icon appearance of both bars are then set, the icons
 * through a controller chosen by SDK level.
 */
package app.ui;

import app.view.EdgeToEdge;
import app.view.LegacyWindowInsetsController;
import app.view.WindowInsetsControllerApi26;
import app.view.WindowInsetsControllerApi30;

import android.os.Build;
import android.view.View;
import android.view.Window;

import attributes.NavigationBarHelper;
import decor.DecorViewHelper;
import app.view.WindowInsetsControllerBase;
import kotlin.jvm.internal.Intrinsics;

public class ContrastSystemBarStyler extends WindowAttributesSystemBarStyler {
    @Override
    public void styleSystemBars(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view, boolean statusBarDark, boolean navigationBarDark) {
        Intrinsics.checkNotNullParameter(statusBarStyle, "statusBarStyle");
        Intrinsics.checkNotNullParameter(navigationBarStyle, "navigationBarStyle");
        Intrinsics.checkNotNullParameter(window, "window");
        Intrinsics.checkNotNullParameter(view, "view");
        EdgeToEdge.drawBehindSystemBars(window);
        // A night mode of 0 forces a transparent bar regardless of the dark flags.
        window.setStatusBarColor(statusBarStyle.nightMode == 0 ? SystemBarScrims.transparent : statusBarDark ? statusBarStyle.darkScrim : statusBarStyle.lightScrim);
        // Read once because it decides both the navigation color and whether the system enforces
        // contrast.
        int navigationNightMode = navigationBarStyle.nightMode;
        window.setNavigationBarColor(navigationNightMode == 0 ? SystemBarScrims.transparent : navigationBarDark ? navigationBarStyle.darkScrim : navigationBarStyle.lightScrim);
        NavigationBarHelper.configure(window);
        // Contrast enforcement is on exactly when the navigation bar is made transparent, so the
        // system can keep its buttons visible over content.
        window.setNavigationBarContrastEnforced(navigationNightMode == 0);
        new DecorViewHelper(view, 9);
        int sdk = Build.VERSION.SDK_INT;
        WindowInsetsControllerBase controller = sdk >= Build.VERSION_CODES.R ? new WindowInsetsControllerApi30(window) : sdk >= Build.VERSION_CODES.O ? new WindowInsetsControllerApi26(window) : new LegacyWindowInsetsController(window);
        // A bar gets the light appearance exactly when its dark flag is false, and each bar is set
        // from its own flag.
        controller.setAppearanceLightStatusBars(!statusBarDark);
        controller.setAppearanceLightNavigationBars(!navigationBarDark);
    }
}
