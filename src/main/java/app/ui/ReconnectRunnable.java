package app.ui;

import app.bridge.EventBridge;
import com.zenberio.viipractice.AsrForegroundService;
import io.flutter.plugin.common.EventChannel.EventSink;
import java.util.Map;

/** Posted work of the recognition service: kind 11 reconnects its WebSocket, kind 13 hands an event map to Flutter. */
public final class ReconnectRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ReconnectRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 11) {
            ((AsrForegroundService) target).connectWebSocket();
        } else if (kind == 13) {
            EventSink sink = EventBridge.eventSink;
            if (sink != null) {
                sink.success((Map) target);
            }
        }
    }
}
