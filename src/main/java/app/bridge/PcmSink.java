/*
 * Plays streamed 16-bit mono PCM through one AudioTrack held in static state. start tears down any
 * earlier session, gives the new one an id and builds the track and a single writer thread. append
 * copies each chunk and queues a PcmAppendTask, finish queues a PcmFinishTask behind those chunks,
 * and stop or stopWithReason cancels the thread and releases the track. Because the writer runs
 * tasks in submission order, a finish runs after the chunks appended before it. writeFully and
 * awaitDrain write to and wait on a track, and logDebug and emitEvent report progress as events.
 */
package app.bridge;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class PcmSink {
    public static final PcmSink INSTANCE = new PcmSink();
    /**
     * Guards the track teardown in stopWithReason against awaitDrain reading the same track's
     * position from another thread.
     */
    public static final Object trackLock = new Object();
    public static volatile Context context;
    public static volatile AudioTrack track;
    public static volatile ExecutorService writerExecutor;
    public static volatile int sampleRate = 24000;
    public static volatile int channels = 1;
    public static volatile int bitsPerSample = 16;
    public static volatile int minBufferSize;
    public static volatile int bufferSizeBytes;
    public static volatile long nativeSessionId;
    /**
     * Incremented by each start and never reset, so each session gets a new id, which is copied
     * into nativeSessionId and passed to its queued tasks.
     */
    public static volatile long sessionSeq;
    /**
     * Set by stopWithReason and cleared by start. While it is true, append and finish refuse, and
     * writeFully and awaitDrain return early.
     */
    public static volatile boolean stopRequested;
    /**
     * Set by finish so that later append calls are refused; cleared again by start and by
     * stopWithReason.
     */
    public static volatile boolean finishRequested;
    public static volatile int chunkCount;
    public static volatile long queuedBytes;
    public static volatile long totalBytesWritten;
    public static volatile int processedWriteCount;
    public static volatile long writeTotalMs;
    public static volatile long writeMaxMs;
    /**
     * Counts zero-length write results from writeFully across the whole session, not per chunk.
     */
    public static volatile int zeroWriteCount;
    public static volatile boolean trackStarted;
    public static volatile boolean pendingStart;
    public static volatile String ttsTraceId;
    public static volatile Integer requestId;
    public static volatile String recordTime;
    public static volatile Integer textLength;
    public static volatile String speaker;

    /**
     * Returns false without touching the current session when no context is set or the format is
     * not mono 16-bit. Any sample rate is passed on to the track.
     */
    public final synchronized boolean start(int sampleRate, int channels, int bitsPerSample, String ttsTraceId, Integer requestId, String recordTime, Integer textLength, String speaker) {
        Context appContext = context;
        if (appContext == null) {
            return false;
        }
        if (!(channels == 1 && bitsPerSample == 16)) {
            logDebug("启动失败: 不支持的 PCM 格式 channels=" + channels + " bitsPerSample=" + bitsPerSample);
            EventBridge.sendEvent(MapsKt.mapOf(
                new Pair("type", "tts_error"),
                new Pair("message", "pcm_sink_unsupported_format")
            ));
            return false;
        }
        // Stops the earlier session without tts_complete. On the first start stopRequested is
        // still false, so this also runs and emits a stop event even though nothing was open.
        stop(false);
        sessionSeq = sessionSeq + 1L;
        nativeSessionId = sessionSeq;
        PcmSink.sampleRate = sampleRate;
        PcmSink.channels = channels;
        PcmSink.bitsPerSample = bitsPerSample;
        PcmSink.ttsTraceId = ttsTraceId;
        PcmSink.requestId = requestId;
        PcmSink.recordTime = recordTime;
        PcmSink.textLength = textLength;
        PcmSink.speaker = speaker;
        trackStarted = false;
        pendingStart = false;
        totalBytesWritten = 0L;
        queuedBytes = 0L;
        processedWriteCount = 0;
        writeTotalMs = 0L;
        writeMaxMs = 0L;
        zeroWriteCount = 0;
        // Cleared only after stop(false) above has set it, so this session's appends are accepted.
        stopRequested = false;
        finishRequested = false;
        chunkCount = 0;
        logDebug("启动 PCM Sink: session=" + nativeSessionId + " sampleRate=" + sampleRate + " channels=" + channels + " bitsPerSample=" + bitsPerSample);
        try {
            // If building the track throws, track stays null from the stop above and no executor
            // is made, so append and finish fail until the next start.
            track = createAudioTrack(sampleRate);
            // A single writer thread, so queued chunks are written one at a time in order.
            writerExecutor = Executors.newSingleThreadExecutor(new SentenceWriterThreadFactory());
            AudioTrack startedTrack = track;
            logDebug("启动成功: session=" + nativeSessionId + " trackState=" + (startedTrack != null ? startedTrack.getState() : null));
            emitEvent("native_pcm_sink_start", "start", MapsKt.mapOf(
                new Pair("bufferSizeBytes", bufferSizeBytes),
                new Pair("minBufferSize", minBufferSize)
            ));
            return true;
        } catch (Exception e) {
            logDebug("启动异常: session=" + nativeSessionId + " error=" + e.getMessage());
            EventBridge.sendEvent(MapsKt.mapOf(
                new Pair("type", "tts_error"),
                new Pair("message", "pcm_sink_start_failed:" + (e.getMessage() == null ? "unknown" : e.getMessage()))
            ));
            return false;
        }
    }

    /**
     * Empty input counts as success and queues nothing.
     */
    public final synchronized boolean append(byte[] bytes) {
        if (bytes.length == 0) {
            return true;
        }
        // The session id and executor are read once, so the log lines and the queued task use the
        // same values.
        long sessionId = nativeSessionId;
        ExecutorService executor = writerExecutor;
        if (executor == null) {
            logDebug("追加失败: session=" + sessionId + " executor为空 bytes=" + bytes.length);
            return false;
        } else if (stopRequested) {
            logDebug("追加失败: session=" + sessionId + " 已请求停止 bytes=" + bytes.length);
            return false;
        } else if (finishRequested) {
            logDebug("追加忽略: session=" + sessionId + " 已请求结束 bytes=" + bytes.length);
            return false;
        } else {
            // Copied so the caller can reuse its buffer while the chunk waits in the queue.
            byte[] chunk = Arrays.copyOf(bytes, bytes.length);
            int currentChunk = chunkCount + 1;
            chunkCount = currentChunk;
            queuedBytes += chunk.length;
            // Logs chunks 1 to 4 and then every 20th chunk, such as 20 and 40, to keep the log
            // short.
            if (currentChunk <= 4 || currentChunk % 20 == 0) {
                logDebug("追加音频: session=" + sessionId + " chunkIndex=" + currentChunk + " bytes=" + chunk.length + " stopRequested=" + stopRequested + " finishRequested=" + finishRequested);
            }
            try {
                // The task carries the session id that is current at submission.
                executor.execute(new PcmAppendTask(currentChunk, sessionId, chunk));
                return true;
            } catch (Exception e) {
                logDebug("追加提交异常: session=" + sessionId + " chunkIndex=" + currentChunk + " error=" + e.getMessage());
                // A failed submit reports the error, sends tts_error and stops the session without
                // tts_complete.
                reportSinkError("append_submit_exception", e, currentChunk);
                EventBridge.sendEvent(MapsKt.mapOf(
                    new Pair("type", "tts_error"),
                    new Pair("message", "pcm_sink_append_failed:" + (e.getMessage() == null ? "unknown" : e.getMessage()))
                ));
                stop(false);
                return false;
            }
        }
    }

    /**
     * Marks the session as finishing so no more chunks are taken, and queues a finish task behind
     * the chunks already submitted. finishRequested is not checked here, so a second call queues a
     * second finish task.
     */
    public final synchronized boolean finish() {
        long sessionId = nativeSessionId;
        ExecutorService executor = writerExecutor;
        if (executor == null) {
            logDebug("结束失败: session=" + sessionId + " executor为空");
            return false;
        } else if (stopRequested) {
            logDebug("结束忽略: session=" + sessionId + " 已请求停止");
            return false;
        } else {
            finishRequested = true;
            logDebug("开始结束 PCM Sink: session=" + sessionId + " chunkCount=" + chunkCount + " totalBytesWritten=" + totalBytesWritten);
            executor.execute(new PcmFinishTask(sessionId));
            return true;
        }
    }

    public final synchronized void stop(boolean emitComplete) {
        stopWithReason(emitComplete, true, "manual_stop");
    }

    public final synchronized void stopWithReason(boolean emitComplete, boolean flushPendingAudio, String reason) {
        ExecutorService executor;
        // Does its work unless a stop already ran and nothing has been created since, so calling
        // stop twice emits only one stop event.
        if (!stopRequested || track != null || writerExecutor != null) {
            long sessionId = nativeSessionId;
            logDebug("停止 PCM Sink: session=" + sessionId + " reason=" + reason + " emitComplete=" + emitComplete + " flushPendingAudio=" + flushPendingAudio + " trackStarted=" + trackStarted + " totalBytesWritten=" + totalBytesWritten);
            // Emitted before the counters below are reset, so the event carries the session's
            // final totals. A reason that starts with "finish" makes it a finish event.
            emitEvent(StringsKt.startsWith(reason, "finish", false) ? "native_pcm_sink_finish" : "native_pcm_sink_stop", reason, MapsKt.mapOf(new Pair("emitComplete", emitComplete), new Pair("flushPendingAudio", flushPendingAudio)));
            // Set before shutdownNow interrupts the writer, so writeFully's interrupt handler and
            // awaitDrain's loop see it and return quietly.
            stopRequested = true;
            executor = writerExecutor;
            writerExecutor = null;
            if (executor != null) {
                // shutdownNow drops the queued tasks and interrupts a running one, so chunks not
                // yet written are lost.
                executor.shutdownNow();
            }
            synchronized (trackLock) {
                // Each teardown step has its own try, so a failing pause or stop does not skip the
                // release.
                try {
                    if (track != null) {
                        track.pause();
                    }
                } catch (Exception ignored) { }
                // Flush discards audio already written to the track but not yet played; with
                // flushPendingAudio false it is not discarded here.
                if (flushPendingAudio) {
                    try {
                        if (track != null) {
                            track.flush();
                        }
                    } catch (Exception ignored) { }
                }
                try {
                    if (track != null) {
                        track.stop();
                    }
                } catch (Exception ignored) { }
                try {
                    if (track != null) {
                        track.release();
                    }
                } catch (Exception ignored) { }
                // Cleared before the lock is let go: awaitDrain compares its track with this field
                // under the same lock, so it never queries the released track and exits.
                track = null;
            }
            trackStarted = false;
            pendingStart = false;
            finishRequested = false;
            totalBytesWritten = 0L;
            queuedBytes = 0L;
            processedWriteCount = 0;
            writeTotalMs = 0L;
            writeMaxMs = 0L;
            zeroWriteCount = 0;
            chunkCount = 0;
            ttsTraceId = null;
            requestId = null;
            recordTime = null;
            textLength = null;
            speaker = null;
            // tts_complete is sent after the reset, so the sink is already idle when the event
            // goes out.
            if (emitComplete) {
                logDebug("发出 tts_complete: session=" + sessionId + " reason=" + reason);
                EventBridge.sendEvent(MapsKt.mapOf(new Pair("type", "tts_complete")));
            }
        }
    }

    /**
     * Builds a streaming mono 16-bit track and stores the sizes it picked in static fields, which
     * start reports in its start event.
     */
    public static AudioTrack createAudioTrack(int sampleRate) {
        // The buffer doubles the larger of the platform minimum and sampleRate/2 bytes. At 24000 Hz
        // with a minimum below 12000, that gives 24000 bytes, or 12000 frames, half a second. A
        // negative error result from getMinBufferSize loses to sampleRate/2.
        minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        bufferSizeBytes = Math.max(minBufferSize, sampleRate / 2) * 2;
        AudioAttributes attributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
            .build();
        AudioFormat format = new AudioFormat.Builder()
            .setSampleRate(sampleRate)
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
            .build();
        // In stream mode data arrives through repeated write calls.
        return new AudioTrack.Builder()
            .setAudioAttributes(attributes)
            .setAudioFormat(format)
            .setBufferSizeInBytes(bufferSizeBytes)
            .setTransferMode(AudioTrack.MODE_STREAM)
            .build();
    }

    public static void emitEvent(String eventType, String reason, Map<String, Object> extra) {
        // Integer average: writeTotalMs 50 over 4 writes reports 12, and no writes reports 0.
        long avgWriteMs = processedWriteCount > 0 ? writeTotalMs / processedWriteCount : 0L;
        // chunkCount is sent under two keys. The LinkedHashMap keeps this order, and an extra
        // entry with one of these keys replaces its value.
        Map<String, Object> payload = new LinkedHashMap<>(MapsKt.mapOf(
            new Pair("type", eventType),
            new Pair("reason", reason),
            new Pair("nativeSessionId", nativeSessionId),
            new Pair("sampleRate", sampleRate),
            new Pair("channels", channels),
            new Pair("bitsPerSample", bitsPerSample),
            new Pair("chunkCount", chunkCount),
            new Pair("enqueuedChunkCount", chunkCount),
            new Pair("processedWriteCount", processedWriteCount),
            new Pair("queuedBytes", queuedBytes),
            new Pair("totalBytesWritten", totalBytesWritten),
            new Pair("writeMaxMs", writeMaxMs),
            new Pair("writeAvgMs", avgWriteMs),
            new Pair("zeroWriteCount", zeroWriteCount)
        ));
        // Session tags are added only when present, and blank strings count as absent.
        String traceId = ttsTraceId;
        if (traceId != null && !StringsKt.isBlank(traceId)) {
            payload.put("ttsTraceId", traceId);
        }
        Integer currentRequestId = requestId;
        if (currentRequestId != null) {
            payload.put("requestId", currentRequestId);
        }
        String currentRecordTime = recordTime;
        if (currentRecordTime != null && !StringsKt.isBlank(currentRecordTime)) {
            payload.put("recordTime", currentRecordTime);
        }
        Integer currentTextLength = textLength;
        if (currentTextLength != null) {
            payload.put("textLength", currentTextLength);
        }
        String currentSpeaker = speaker;
        if (currentSpeaker != null && !StringsKt.isBlank(currentSpeaker)) {
            payload.put("speaker", currentSpeaker);
        }
        // Null values are dropped and blank strings are skipped. Numbers and
        // booleans are kept as is; anything else is sent as its toString.
        for (Map.Entry<String, Object> entry : extra.entrySet()) {
            Object value = entry.getValue();
            if (value != null) {
                String key = entry.getKey();
                if (value instanceof String) {
                    if (StringsKt.isBlank((CharSequence) value)) {
                        continue;
                    }
                    payload.put(key, value);
                } else if (value instanceof Number || value instanceof Boolean) {
                    payload.put(key, value);
                } else {
                    payload.put(key, value.toString());
                }
            }
        }
        EventBridge.sendEvent(payload);
    }

    public static void logDebug(String message) {
        // Each message goes both to the platform log under the NATIVE_TTS_PCM tag and out as a log
        // event with a prefix.
        Log.i("NATIVE_TTS_PCM", message);
        EventBridge.sendEvent(MapsKt.mapOf(
            new Pair("type", "log"),
            new Pair("message", "PCM_STREAM_DBG " + message)
        ));
    }

    public static void reportSinkError(String reason, Exception error, Integer chunkIndex) {
        // A null exception message falls back to the exception's simple class name.
        String message = error.getMessage();
        if (message == null) {
            message = error.getClass().getSimpleName();
        }
        Integer code = null;
        // Pulls out the write result that writeFully puts in its failure message, so
        // audio_track_write_failed:-6 gives code -6. A match that is not a valid int, such as a
        // lone minus sign, gives null, and emitEvent drops a null code.
        Pattern pattern = Pattern.compile("audio_track_write_failed:([-0-9]+)");
        Matcher matcher = pattern.matcher(message);
        if (matcher.find(0)) {
            code = StringsKt.toIntOrNull(matcher.group(1));
        }
        emitEvent("native_pcm_sink_error", reason, MapsKt.mapOf(
            new Pair("errorMessage", message),
            new Pair("chunkIndex", chunkIndex),
            new Pair("audioTrackWriteCode", code)
        ));
    }

    /**
     * Blocks the caller until the track has played everything written to it, or until a stop, a
     * track change, 2500 ms or a stalled track that is not playing ends the wait. It reads the
     * shared track once and polls every 12 ms. It takes no instance lock, so stop can run while it
     * waits.
     */
    public static void awaitDrain(long sessionId) throws InterruptedException {
        AudioTrack activeTrack = track;
        if (activeTrack != null) {
            if (trackStarted && channels > 0 && bitsPerSample > 0) {
                // Mono 16-bit gives 2 bytes per frame, so 48000 bytes written gives 24000 target
                // frames, one second at 24000 Hz.
                int frameBytes = (bitsPerSample / 8) * channels;
                if (frameBytes <= 0) {
                    return;
                }
                int targetFrames = (int) (totalBytesWritten / frameBytes);
                if (targetFrames <= 0) {
                    return;
                }
                long drainStartAt = System.currentTimeMillis();
                logDebug("开始 drain: session=" + sessionId + " targetFrames=" + targetFrames + " totalBytesWritten=" + totalBytesWritten + " playState=" + activeTrack.getPlayState());
                int stablePolls = 0;
                int lastHeadPosition = -1;
                while (true) {
                    // Checked on each poll, so a stop ends the wait within about one 12 ms sleep.
                    if (PcmSink.stopRequested) {
                        logDebug("drain 提前终止: session=" + sessionId + " 因为 stopRequested=true");
                        return;
                    }
                    Pair<Integer, Integer> snapshot = null;
                    // Read under trackLock and only while the field still holds this track, so a
                    // concurrent stop cannot release it during the query.
                    synchronized (trackLock) {
                        if (track == activeTrack) {
                            snapshot = new Pair<>(activeTrack.getPlaybackHeadPosition(), activeTrack.getPlayState());
                        }
                    }
                    if (snapshot == null) {
                        logDebug("drain 退出: session=" + sessionId + " track已切换或释放");
                        return;
                    }
                    int playedFrames = snapshot.getFirst();
                    int playState = snapshot.getSecond();
                    long elapsedMs = System.currentTimeMillis() - drainStartAt;
                    // playedFrames is the track's playback head position, counted in frames like
                    // targetFrames.
                    if (playedFrames >= targetFrames) {
                        logDebug("drain 完成: session=" + sessionId + " playedFrames=" + playedFrames + " targetFrames=" + targetFrames + " elapsedMs=" + elapsedMs);
                        return;
                    } else if (elapsedMs >= 2500L) {
                        logDebug("drain 超时: session=" + sessionId + " playedFrames=" + playedFrames + " targetFrames=" + targetFrames + " playState=" + playState + " elapsedMs=" + elapsedMs);
                        return;
                    } else {
                        // Stop waiting once the head position stays put while the track is no longer playing.
                        if (playedFrames != lastHeadPosition) {
                            lastHeadPosition = playedFrames;
                            stablePolls = 0;
                        } else {
                            stablePolls++;
                            // Three unchanged polls, about 36 ms, with the
                            // track not playing count as done.
                            if (stablePolls >= 3 && playState != AudioTrack.PLAYSTATE_PLAYING) {
                                logDebug("drain 稳定退出: session=" + sessionId + " playedFrames=" + playedFrames + " targetFrames=" + targetFrames + " playState=" + playState + " stablePolls=" + stablePolls + " elapsedMs=" + elapsedMs);
                                return;
                            }
                        }
                        Thread.sleep(12);
                    }
                }
            }
            // Reached only when the check above fails, because each path inside it returns; a null
            // track is skipped without a log.
            logDebug("跳过 drain: session=" + sessionId + " trackStarted=" + trackStarted + " channels=" + channels + " bitsPerSample=" + bitsPerSample);
        }
    }

    /**
     * Writes the whole array and returns the bytes written, which is the full length unless a stop
     * interrupts it. A negative write result throws with the code in the message for
     * reportSinkError to parse.
     */
    public static int writeFully(AudioTrack writeTrack, byte[] rawPcm) {
        int written = 0;
        int zeroRetryCount = 0;
        while (written < rawPcm.length) {
            int result = writeTrack.write(rawPcm, written, rawPcm.length - written);
            if (result > 0) {
                written += result;
                zeroRetryCount = 0;
            } else if (result == 0) {
                // Zero-length writes are retried a few times before giving up.
                zeroWriteCount++;
                zeroRetryCount++;
                // Five zero results in a row throw, and a positive write in between resets the
                // run; zero, zero, 100 bytes, zero leaves the run at 1.
                if (zeroRetryCount >= 5) {
                    throw new IllegalStateException("audio_track_write_zero_exceeded");
                }
                try {
                    Thread.sleep(12);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored. During a stop this becomes a quiet partial
                    // return; otherwise the interrupt is treated as an error.
                    Thread.currentThread().interrupt();
                    if (PcmSink.stopRequested) {
                        return written;
                    }
                    throw new IllegalStateException("audio_track_write_interrupted");
                }
            } else {
                throw new IllegalStateException("audio_track_write_failed:" + result);
            }
        }
        return written;
    }
}
