/*
 * A plain CheckBox subclass whose one constructor passes context, attributes and default style
 * straight to CheckBox.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** The check box that MaterialTintCheckBox tints. */
public class BaseCheckBox extends CheckBox {
    public BaseCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
