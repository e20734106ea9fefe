// Stand-in for the audio-capture plugin's recorder listener, the owner a capture worker reports to.
package capture;

public interface AudioCaptureCallbacks {
}
