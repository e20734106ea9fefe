package app.textfield;

import com.google.android.material.textfield.TextInputLayout;

/** The end icon that empties a text field. */
public class ClearTextIconDelegate {
    public final TextInputLayout textInputLayout;

    public ClearTextIconDelegate(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
    }
}
