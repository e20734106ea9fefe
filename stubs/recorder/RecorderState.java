// Stand-in for the audio-capture plugin's recorder states, with the value sent to Flutter.
package recorder;

public enum RecorderState {
    PAUSE(0);

    public final int value;

    RecorderState(int value) {
        this.value = value;
    }
}
