/*
 * Tests the theme-based button tint of MaterialTintCheckBox. It covers the colours for the four
 * enabled/checked combinations and removal of the tint when switched off. It also checks that
 * setting the flag field alone takes effect only once the box is attached to a window.
 */
package app.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialTintCheckBoxTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sets the app theme first, so the box is built against that theme's colours.
     */
    MaterialTintCheckBox box() {
        activity.setTheme(com.zenberio.viipractice.R.style.AppTheme);
        return new MaterialTintCheckBox(activity, null, android.R.attr.checkboxStyle);
    }

    /**
     * Looks up the colour for one state set, giving 0 when nothing matches.
     */
    int colour(ColorStateList tint, int... state) {
        return tint.getColorForState(state, 0);
    }

    @Test
    public void themeColoursGiveTheFourStateTint() {
        MaterialTintCheckBox box = box();
        box.setUseMaterialThemeColors(true);
        ColorStateList tint = box.getButtonTintList();
        int enabled = android.R.attr.state_enabled, checked = android.R.attr.state_checked;
        assertEquals(0xFF00796B, colour(tint, enabled, checked));
        // #212121 at 0.54 over white, and at 0.38 when disabled.
        assertEquals(0xFF878787, colour(tint, enabled));
        // Disabled gives the same colour whether checked or not.
        assertEquals(0xFFABABAB, colour(tint, checked));
        assertEquals(0xFFABABAB, colour(tint));
        box.setUseMaterialThemeColors(false);
        assertNull(box.getButtonTintList());
    }

    @Test
    public void attachAppliesTheTintOnlyWhenAsked() {
        MaterialTintCheckBox plain = box();
        MaterialTintCheckBox asked = box();
        // Sets the field directly rather than through the setter, so any tint here must come from
        // attaching.
        asked.useMaterialThemeColors = true;
        FrameLayout root = new FrameLayout(activity);
        root.addView(plain);
        root.addView(asked);
        activity.setContentView(root);
        assertNull(plain.getButtonTintList());
        assertNotNull(asked.getButtonTintList());
    }
}
