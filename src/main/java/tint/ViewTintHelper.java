/*
 * Reads and sets the colour tint of a compound button's check mark drawable through the button's
 * own tint list accessors.
 */
package tint;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

/** The tint of a compound button's check mark. */
public final class ViewTintHelper {
    private ViewTintHelper() {
    }

    public static ColorStateList getTintList(CompoundButton button) {
        return button.getButtonTintList();
    }

    public static void setTintList(CompoundButton button, ColorStateList tint) {
        button.setButtonTintList(tint);
    }
}
