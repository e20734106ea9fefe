/*
 * Reacts to changes in Android audio recording configurations by sending MainActivity's computed
 * recording state to the recording route sink.
 */
package app.bridge;

import android.media.AudioManager;

import com.zenberio.viipractice.MainActivity;

import java.util.List;

import io.flutter.plugin.common.EventChannel.EventSink;
import kotlin.jvm.internal.Intrinsics;

/** Recording-configuration callback: pushes the current recording state on change. */
public final class RecordingConfigCallback extends AudioManager.AudioRecordingCallback {
    public final MainActivity activity;
    public final AudioManager audioManager;

    public RecordingConfigCallback(MainActivity activity, AudioManager audioManager) {
        this.activity = activity;
        this.audioManager = audioManager;
    }

    @Override
    public final void onRecordingConfigChanged(List configurations) {
        // The configuration list is only null-checked; the state is recomputed from the
        // AudioManager, and nothing is sent while no sink is set.
        Intrinsics.checkNotNullParameter(configurations, "configs");
        EventSink sink = this.activity.recordingRouteSink;
        if (sink != null) {
            sink.success(MainActivity.recordingState(this.audioManager));
        }
    }
}
