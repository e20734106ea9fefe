/*
 * A check box whose tint can follow the theme. When the option is on, it builds a four-state
 * ColorStateList from colorControlActivated, colorSurface and colorOnSurface and applies it
 * through ViewTintHelper. The list is built once and kept in tintList. onAttachedToWindow applies
 * it again if the option is on but the view has no tint.
 */
package app.material;

import tint.ViewTintHelper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.zenberio.viipractice.R;

import widget.BaseCheckBox;

import utils.Helpers;

public final class MaterialTintCheckBox extends BaseCheckBox {
    /**
     * The rows follow the order of the colors array: enabled and checked, enabled and unchecked,
     * disabled and checked, disabled and unchecked. A negated attribute means that state is
     * absent.
     */
    public static final int[][] STATE_TINT_COLORS = {new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and reused, so a theme change after the first call does not rebuild it.
        if (this.tintList == null) {
            int[] colors = new int[4];
            int colorBase = Helpers.resolveColor(this, R.attr.colorControlActivated);
            int colorMain = Helpers.resolveColor(this, R.attr.colorSurface);
            int colorDisabled = Helpers.resolveColor(this, R.attr.colorOnSurface);
            // Enabled and checked uses colorControlActivated at 1.0. Enabled and unchecked uses
            // colorOnSurface at 0.54, and both disabled states use it at 0.38. Each is composited
            // with colorSurface.
            colors[0] = Helpers.compositeColors(colorMain, colorBase, 1.0f);
            colors[1] = Helpers.compositeColors(colorMain, colorDisabled, 0.54f);
            colors[2] = Helpers.compositeColors(colorMain, colorDisabled, 0.38f);
            colors[3] = Helpers.compositeColors(colorMain, colorDisabled, 0.38f);
            this.tintList = new ColorStateList(STATE_TINT_COLORS, colors);
        }
        return this.tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The list is set again only when the view has no tint.
        if (this.useMaterialThemeColors && ViewTintHelper.getTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Turning the option off passes null, which clears the tint.
        ColorStateList tintList = useMaterialThemeColors ? getMaterialThemeColorsTintList() : null;
        ViewTintHelper.setTintList(this, tintList);
    }

    public MaterialTintCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
