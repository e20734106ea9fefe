// Stand-in for the audio-player plugin's per-player event handler: it sends a named event with its
// values to the player's Flutter event sink, when one is listening.
package audio;

import io.flutter.plugin.common.EventChannel.EventSink;
import java.util.HashMap;
import java.util.Map;

public final class PlayerEventHandler {
    public EventSink eventSink;

    public void sendEvent(String event, Map<String, Object> values) {
        EventSink sink = eventSink;
        if (sink != null) {
            Map<String, Object> message = new HashMap<>(values);
            message.put("event", event);
            sink.success(message);
        }
    }
}
