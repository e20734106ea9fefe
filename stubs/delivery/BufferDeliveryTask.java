// Stand-in for the audio-capture plugin's PCM stream: each chunk written to it is posted to the main
// thread, where DispatchRunnable kind 10 hands it to the listener.
package delivery;

import android.os.Handler;
import android.os.Looper;
import app.ui.DispatchRunnable;
import channel.CaptureEventListener;
import encoder.AudioChunkSink;

public final class BufferDeliveryTask implements AudioChunkSink {
    public CaptureEventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void start() {
    }

    @Override
    public void write(byte[] chunk) {
        handler.post(new DispatchRunnable(this, 10, chunk));
    }
}
