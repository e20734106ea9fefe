// Stand-in for the audio-capture plugin's record settings.
package recorder;

public final class AudioCaptureConfig {
    public final int sampleRate;
    public final int channels;

    public AudioCaptureConfig(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }
}
