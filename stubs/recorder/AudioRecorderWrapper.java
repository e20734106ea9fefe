// Stand-in for the audio-capture plugin's PCM reader: a 16-bit microphone AudioRecord at the format's
// rate and channel count, read a minimum buffer at a time.
package recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import java.util.Arrays;

public final class AudioRecorderWrapper {
    public final AudioRecord record;
    private final byte[] buffer;

    public AudioRecorderWrapper(AudioCaptureConfig config, MediaFormat format) {
        int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int size = AudioRecord.getMinBufferSize(rate, channels, AudioFormat.ENCODING_PCM_16BIT);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channels, AudioFormat.ENCODING_PCM_16BIT, size);
        buffer = new byte[size];
    }

    public byte[] read() {
        int read = record.read(buffer, 0, buffer.length);
        if (read < 0) {
            throw new IllegalStateException("AudioRecord read error " + read);
        }
        return Arrays.copyOf(buffer, read);
    }
}
