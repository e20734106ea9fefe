package utils;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

/** Theme colours resolved and layered for tints. */
public final class Helpers {
    private Helpers() {
    }

    /** The colour that the view's theme gives the attribute. */
    public static int resolveColor(View view, int attrId) {
        TypedValue value = new TypedValue();
        if (!view.getContext().getTheme().resolveAttribute(attrId, value, true)) {
            throw new IllegalArgumentException("theme attribute not set: " + attrId);
        }
        return value.resourceId != 0 ? view.getContext().getColor(value.resourceId) : value.data;
    }

    /** The overlay colour, its alpha scaled by overlayAlpha, laid over the background colour. */
    public static int compositeColors(int background, int overlay, float overlayAlpha) {
        float top = Color.alpha(overlay) * overlayAlpha / 255f;
        float bottom = Color.alpha(background) / 255f;
        float alpha = top + bottom * (1 - top);
        if (alpha == 0f) {
            return Color.TRANSPARENT;
        }
        return Color.argb(Math.round(alpha * 255),
            Math.round((Color.red(overlay) * top + Color.red(background) * bottom * (1 - top)) / alpha),
            Math.round((Color.green(overlay) * top + Color.green(background) * bottom * (1 - top)) / alpha),
            Math.round((Color.blue(overlay) * top + Color.blue(background) * bottom * (1 - top)) / alpha));
    }
}
