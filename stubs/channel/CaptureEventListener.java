// Stand-in for the audio-capture plugin's event sink: events and errors of a stream.
package channel;

public interface CaptureEventListener {
    void onEvent(Object event);

    void onError(String code, String message, Exception details);
}
