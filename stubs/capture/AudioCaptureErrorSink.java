// Stand-in for the audio-capture plugin's recorder: it passes capture states and errors on to its
// state stream.
package capture;

import delivery.ErrorDeliveryTask;

public final class AudioCaptureErrorSink implements AudioCaptureCallbacks {
    public final ErrorDeliveryTask listener;

    public AudioCaptureErrorSink(ErrorDeliveryTask listener) {
        this.listener = listener;
    }

    public void onError(Exception error) {
        listener.onError(error);
    }
}
