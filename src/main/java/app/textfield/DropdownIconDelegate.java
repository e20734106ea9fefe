/*
 * Holds the text field layout whose end icon it serves, and opens or closes an
 * AutoCompleteTextView's suggestion popup.
 */
package app.textfield;

import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

/** The end icon that opens and closes a text field's dropdown. */
public class DropdownIconDelegate {
    public final TextInputLayout textInputLayout;

    public DropdownIconDelegate(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
    }

    public static void toggleDropdown(DropdownIconDelegate delegate, AutoCompleteTextView view) {
        // A missing view leaves everything as it is.
        if (view == null) {
            return;
        }
        // Each call flips the state: a shown popup closes, a hidden one opens.
        if (view.isPopupShowing()) {
            view.dismissDropDown();
        } else {
            view.showDropDown();
        }
    }
}
