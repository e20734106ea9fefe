package app.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * An alert dialog's buttons and the messages they send. Its handler is DownloadHandler mode 0: it
 * calls a button message's listener and closes the dialog that a message 1 carries.
 */
public class AlertController {
    public final ClosableDialog dialog;
    public final Handler handler;
    public View positiveButton;
    public View negativeButton;
    public View neutralButton;
    public Message positiveMessage;
    public Message negativeMessage;
    public Message neutralMessage;

    public AlertController(ClosableDialog dialog) {
        this.dialog = dialog;
        this.handler = new DownloadHandler(dialog);
    }
}
