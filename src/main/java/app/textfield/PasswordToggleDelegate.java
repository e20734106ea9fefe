/*
 * Holds the text field layout whose end icon it serves, and reports whether that layout's field
 * currently masks its text.
 */
package app.textfield;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/** The end icon that shows or masks a password field. */
public class PasswordToggleDelegate {
    public final TextInputLayout textInputLayout;

    public PasswordToggleDelegate(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
    }

    public static boolean isPasswordHidden(PasswordToggleDelegate delegate) {
        EditText editText = delegate.textInputLayout.getEditText();
        // False when the layout has no EditText yet, or when the field shows plain text because it
        // has no transformation method or a different one.
        return editText != null && editText.getTransformationMethod() instanceof PasswordTransformationMethod;
    }
}
