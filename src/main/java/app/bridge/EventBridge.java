package app.bridge;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import io.flutter.plugin.common.EventChannel.EventSink;
import app.ui.ReconnectRunnable;

/** Shared flags and event sink; sendEvent posts an event map to the main thread. */
public abstract class EventBridge {
    public static volatile EventSink eventSink;
    public static volatile boolean ttsEnabled = false;
    public static volatile boolean asrEnabled = false;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * This always posts, even from the main thread, so delivery happens only after the caller
     * returns.
     */
    public static void sendEvent(Map map) {
        mainHandler.post(new ReconnectRunnable(13, map));
    }
}
