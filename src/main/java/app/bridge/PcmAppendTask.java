/*
 * Writes one PCM chunk to the AudioTrack held by PcmSink and updates the sink's counters, all
 * while holding PcmSink.trackLock. The first append after the track is created starts playback.
 * The append that finds pendingStart unset also sends a tts_start event to EventBridge, after the
 * lock is released. Any exception is logged, reported to the sink and sent out as a tts_error, and
 * then the sink is stopped with the reason "append_exception".
 */
package app.bridge;

import android.media.AudioTrack;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PcmAppendTask implements Runnable {
    public final long sessionId;
    public final int chunkIndex;
    public final byte[] payload;

    public PcmAppendTask(int chunkIndex, long sessionId, byte[] payload) {
        this.sessionId = sessionId;
        this.chunkIndex = chunkIndex;
        this.payload = payload;
    }

    @Override
    public final void run() {
        long elapsedMs;
        int bytesWritten;
        Intrinsics.checkNotNullParameter(payload, "$payload");
        try {
            boolean emitStart;
            synchronized (PcmSink.trackLock) {
                AudioTrack track = PcmSink.track;
                // With no track, or once a stop is requested, the chunk is dropped and no counters
                // change.
                if (track == null || PcmSink.stopRequested) {
                    return;
                }
                // play() runs only while trackStarted is false, so later chunks write to the track
                // that is already playing and do not start it again.
                if (!PcmSink.trackStarted) {
                    PcmSink.logDebug("开始播放: session=" + sessionId + " chunkIndex=" + chunkIndex);
                    track.play();
                    PcmSink.trackStarted = true;
                }
                long currentTimeMillis = System.currentTimeMillis();
                bytesWritten = PcmSink.writeFully(track, payload);
                elapsedMs = System.currentTimeMillis() - currentTimeMillis;
                PcmSink.totalBytesWritten = PcmSink.totalBytesWritten + bytesWritten;
                // Clamped at zero: with 1000 bytes queued and 1500 written, queuedBytes becomes 0
                // rather than -500.
                PcmSink.queuedBytes = Math.max(0L, PcmSink.queuedBytes - bytesWritten);
                PcmSink.processedWriteCount++;
                PcmSink.writeTotalMs = PcmSink.writeTotalMs + elapsedMs;
                if (elapsedMs > PcmSink.writeMaxMs) {
                    PcmSink.writeMaxMs = elapsedMs;
                }
                // tts_start is sent only once per sink run
                if (!PcmSink.pendingStart) {
                    PcmSink.pendingStart = true;
                    emitStart = true;
                } else {
                    emitStart = false;
                }
            }
            // The event is sent after the synchronized block ends, so EventBridge code never runs
            // while trackLock is held.
            if (emitStart) {
                PcmSink.logDebug("发出 tts_start: session=" + sessionId);
                EventBridge.sendEvent(MapsKt.mapOf(new Pair("type", "tts_start")));
            }
            // Progress is reported for chunks 0 to 4 and then for every 20th chunk (20, 40, ...);
            // chunk 7, for example, sends nothing.
            if (chunkIndex <= 4 || chunkIndex % 20 == 0) {
                PcmSink.emitEvent("native_pcm_sink_append_summary", "append_progress", MapsKt.mapOf(new Pair("writeChunkIndex", chunkIndex)));
            }
        } catch (Exception exc) {
            PcmSink.logDebug("追加异常: session=" + sessionId + " chunkIndex=" + chunkIndex + " error=" + exc.getMessage());
            PcmSink.reportSinkError("append_exception", exc, chunkIndex);
            String message = exc.getMessage();
            // A null exception message becomes "unknown", which gives
            // "pcm_sink_append_failed:unknown".
            EventBridge.sendEvent(MapsKt.mapOf(new Pair("type", "tts_error"), new Pair("message", "pcm_sink_append_failed:".concat(message == null ? "unknown" : message))));
            PcmSink.INSTANCE.stopWithReason(false, true, "append_exception");
        }
    }
}
