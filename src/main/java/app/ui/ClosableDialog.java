package app.ui;

import android.app.Dialog;
import android.content.Context;

/** An alert dialog, closed by its button handler and by list clicks. */
public class ClosableDialog extends Dialog {
    public ClosableDialog(Context context) {
        super(context);
    }

    public void close() {
        dismiss();
    }
}
