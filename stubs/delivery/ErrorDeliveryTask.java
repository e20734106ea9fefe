// Stand-in for the audio-capture plugin's state stream: states and errors are posted to the main
// thread, where DispatchRunnable kinds 12 and 11 hand them to the listener.
package delivery;

import android.os.Handler;
import android.os.Looper;
import app.ui.DispatchRunnable;
import channel.CaptureEventListener;
import recorder.RecorderState;

public final class ErrorDeliveryTask {
    public CaptureEventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void onStateChanged(RecorderState state) {
        handler.post(new DispatchRunnable(this, 12, state));
    }

    public void onError(Exception error) {
        handler.post(new DispatchRunnable(this, 11, error));
    }
}
