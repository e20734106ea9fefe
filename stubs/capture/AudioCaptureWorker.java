// Stand-in for the audio-capture plugin's record thread. DispatchRunnable kind 9 is its loop: it
// records through `recorder` and writes the chunks to `sink` until stopped, and blocks on
// resumeLatch while paused.
package capture;

import android.media.MediaFormat;
import encoder.AudioChunkSink;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Pair;
import recorder.AudioCaptureConfig;
import recorder.AudioRecorderWrapper;

public final class AudioCaptureWorker {
    public final AudioCaptureConfig config;
    public final AudioCaptureCallbacks callbacks;
    public final AtomicBoolean paused = new AtomicBoolean();
    public final Semaphore resumeLatch = new Semaphore(0);
    public AudioRecorderWrapper recorder;
    public AudioChunkSink sink;
    private final SinkFactory factory;
    private volatile boolean running;

    public AudioCaptureWorker(AudioCaptureConfig config, AudioCaptureCallbacks callbacks, SinkFactory factory) {
        this.config = config;
        this.callbacks = callbacks;
        this.factory = factory;
    }

    public SinkFactory factory() {
        return factory;
    }

    public void beginCapture() {
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

    public void pause() {
        paused.set(true);
    }

    public void resume() {
        if (paused.compareAndSet(true, false)) {
            resumeLatch.release();
        }
    }

    public void stop() {
        running = false;
        resume();
    }

    public void release() {
        running = false;
        if (recorder != null) {
            recorder.record.release();
            recorder = null;
        }
    }

    /** Picks a capture's sink and audio format: the sink and the format. */
    public interface SinkFactory {
        Pair<AudioChunkSink, MediaFormat> create(AudioCaptureConfig config, AudioCaptureWorker worker);
    }
}
