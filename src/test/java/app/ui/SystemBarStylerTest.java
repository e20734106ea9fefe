/*
 * Tests the system bar stylers on a real activity window. Each styler takes a status and a
 * navigation SystemBarStyle plus darkness flags, and sets bar colours, light-bar appearance bits
 * and contrast enforcement. Two window-attribute stylers set the display cutout mode.
 */
package app.ui;

import static android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
import static android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
import static android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
import static android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Window;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemBarStylerTest {
    /**
     * The first and second colours of each style differ, so every assertion shows which one a
     * styler chose. The third argument is 1 except in the contrast test.
     */
    final SystemBarStyle status = new SystemBarStyle(0xFFEEEEEE, 0xFF111111, 1);
    final SystemBarStyle nav = new SystemBarStyle(0xFFDDDDDD, 0xFF222222, 1);
    final Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();

    /**
     * Current light-bar appearance flags from the window's insets controller.
     */
    int appearance() {
        return window.getInsetsController().getSystemBarsAppearance();
    }

    void style(EdgeToEdgeBase styler, SystemBarStyle s, SystemBarStyle n, boolean statusDark, boolean navDark) {
        styler.styleSystemBars(s, n, window, window.getDecorView(), statusDark, navDark);
    }

    @Test
    public void picksColoursAndLightBarsByDarkness() {
        // A dark bar gets the second colour and a light one the first. The light-bar flag is set
        // only for the bar that is not dark, and the window stops fitting system windows.
        style(new SystemBarStyler(), status, nav, true, false);
        assertFalse(window.decorFitsSystemWindows());
        assertEquals(0xFF111111, window.getStatusBarColor());
        assertEquals(0xFFDDDDDD, window.getNavigationBarColor());
        assertEquals(APPEARANCE_LIGHT_NAVIGATION_BARS, appearance());
        style(new SystemBarStyler(), status, nav, false, true);
        assertEquals(0xFFEEEEEE, window.getStatusBarColor());
        assertEquals(0xFF222222, window.getNavigationBarColor());
        assertEquals(APPEARANCE_LIGHT_STATUS_BARS, appearance());
    }

    @Test
    public void basicAlwaysTakesTheDarkNavigationColour() {
        // With neither bar dark, the basic styler still gives the navigation bar the second
        // colour. Only the light status flag is checked, masked out of the appearance.
        style(new BasicSystemBarStyler(), status, nav, false, false);
        assertEquals(0xFFEEEEEE, window.getStatusBarColor());
        assertEquals(0xFF222222, window.getNavigationBarColor());
        assertEquals(APPEARANCE_LIGHT_STATUS_BARS, appearance() & APPEARANCE_LIGHT_STATUS_BARS);
    }

    @Test
    public void contrastMakesBarsTransparentWhenCIsZero() {
        window.setStatusBarContrastEnforced(true);
        // A third argument of 0 makes both bars transparent, enforces navigation contrast and
        // turns off the status contrast set just before. With 1, the dark colours apply,
        // navigation contrast is off, and with both bars dark no light flag is set.
        style(new ContrastSystemBarStyler(), new SystemBarStyle(1, 2, 0), new SystemBarStyle(3, 4, 0), true, true);
        assertEquals(0, window.getStatusBarColor());
        assertEquals(0, window.getNavigationBarColor());
        assertTrue(window.isNavigationBarContrastEnforced());
        assertFalse(window.isStatusBarContrastEnforced());
        style(new ContrastSystemBarStyler(), status, nav, true, true);
        assertEquals(0xFF111111, window.getStatusBarColor());
        assertEquals(0xFF222222, window.getNavigationBarColor());
        assertFalse(window.isNavigationBarContrastEnforced());
        assertEquals(0, appearance());
    }

    @Test
    public void kSetsTheCutoutMode() {
        // Each window-attribute styler writes its own cutout mode: short edges for the first,
        // always for the contrast one.
        new WindowAttributesSystemBarStyler().adjustCutoutMode(window);
        assertEquals(LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.getAttributes().layoutInDisplayCutoutMode);
        new ContrastWindowAttributesStyler().adjustCutoutMode(window);
        assertEquals(LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, window.getAttributes().layoutInDisplayCutoutMode);
    }
}
