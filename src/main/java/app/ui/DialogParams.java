package app.ui;

import android.content.DialogInterface;

/** What a dialog list does on an item click: the listener, and whether the dialog stays open. */
public class DialogParams {
    public DialogInterface.OnClickListener itemClickListener;
    public boolean keepOpenOnItemClick;
}
