/*
 * Tests audio playback through the recorder channel and PcmSink. It covers file TTS playback
 * before and during a session, PCM chunks streamed into the sink until finish, the sink's format
 * and state checks, and how writeFully handles AudioTrack writes that return zero or a negative
 * code. Events are compared by their "type=" value, taken from the Host's shared event log.
 */
package com.zenberio.viipractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import app.bridge.PcmSink;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends WithServer {
    /**
     * Iterating a synchronizedList needs its lock, because service threads may add events
     * meanwhile. Only tts_ and native_pcm_sink_ events are kept, each reduced to its type; for
     * example "... type=tts_start, ..." becomes "tts_start".
     */
    private List<String> types() {
        synchronized (host.events) {
            return host.events.stream().filter(e -> e.contains("type=tts_") || e.contains("type=native_pcm_sink_"))
                .map(e -> e.replaceAll(".*type=([a-z_]+).*", "$1")).collect(Collectors.toList());
        }
    }

    @Test
    public void playsFileDuringSession() throws Exception {
        File file = File.createTempFile("tts", ".mp3");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // Before any session is running, playTts answers false even for an existing file.
        assertEquals(false, host.call("recorder", "playTts", Map.of("path", file.getPath())));
        host.call("recorder", "startRecorder", Map.of("accessKey", "ak", "appKey", "app"));
        host.pass(200);
        // A blank path is refused while the session runs.
        assertEquals(false, host.call("recorder", "playTts", Map.of("path", " ")));
        // Host.call registers this file with ShadowMediaPlayer as 500 ms long, so the 700 ms that
        // follow let playback reach completion.
        assertEquals(true, host.call("recorder", "playTts", Map.of("path", file.getPath())));
        host.pass(700);
        // Starting file playback first stops the PCM sink. Only the last three types are compared
        // because the session adds earlier events.
        assertEquals(List.of("native_pcm_sink_stop", "tts_start", "tts_complete"), types().subList(types().size() - 3, types().size()));

        // Starting the service directly with TTS_PLAY and an empty ttsPath reports play_tts_failed
        // as the latest event.
        host.activity.startService(new Intent(host.activity, AsrForegroundService.class)
            .setAction("com.zenberio.viipractice.asr.TTS_PLAY").putExtra("ttsPath", ""));
        host.settle();
        assertTrue(host.events.get(host.events.size() - 1).contains("message=play_tts_failed"));
    }

    @Test
    public void streamsPcmChunksToTheEnd() throws Exception {
        assertEquals(true, host.call("recorder", "startPcmTtsSink", Map.of("sampleRate", 24000, "channels", 1, "bitsPerSample", 16)));
        // At 24000 Hz, mono, 16-bit, a second is 48000 bytes. So 9600 bytes is 200 ms and the
        // 4800-byte chunk is 100 ms, 300 ms in all, which the 600 ms pass covers.
        assertEquals(true, host.call("recorder", "appendPcmTtsChunk", new byte[9600]));
        assertEquals(true, host.call("recorder", "appendPcmTtsChunk", new byte[4800]));
        assertEquals(true, host.call("recorder", "finishPcmTtsSink", null));
        host.pass(600);
        assertEquals(List.of("native_pcm_sink_start", "tts_start", "native_pcm_sink_append_summary",
            "native_pcm_sink_append_summary", "native_pcm_sink_finish", "tts_complete"), types());
        // The finish event counts 9600 + 4800 = 14400 bytes written.
        assertTrue(host.events.stream().anyMatch(e -> e.contains("native_pcm_sink_finish") && e.contains("totalBytesWritten=14400")));
    }

    @Test
    public void sinkRefusesBadFormatsAndCallsAfterFinishOrStop() throws Exception {
        // Two channels are refused, and so are 8-bit samples. Of the formats tried, only mono
        // 16-bit is accepted.
        assertEquals(false, PcmSink.INSTANCE.start(24000, 2, 16, null, null, null, null, null));
        assertEquals(false, PcmSink.INSTANCE.start(24000, 1, 8, null, null, null, null, null));
        host.settle();
        // The refusal is reported as an event, which arrives only after the main looper runs.
        assertTrue(host.events.get(host.events.size() - 1).contains("pcm_sink_unsupported_format"));
        assertTrue(PcmSink.INSTANCE.start(24000, 1, 16, null, null, null, null, null));
        assertTrue(PcmSink.INSTANCE.finish());
        // After finish, append is refused; after stop, both append and finish are refused.
        assertFalse(PcmSink.INSTANCE.append(new byte[2]));
        PcmSink.INSTANCE.stop(false);
        assertFalse(PcmSink.INSTANCE.append(new byte[2]));
        assertFalse(PcmSink.INSTANCE.finish());
    }

    /**
     * Builds a 24 kHz mono 16-bit stream track whose write always returns the given result, so
     * writeFully meets the same outcome on every attempt.
     */
    private static AudioTrack track(int result) {
        AudioFormat format = new AudioFormat.Builder().setSampleRate(24000)
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build();
        return new AudioTrack(new AudioAttributes.Builder().build(), format, 4800, AudioTrack.MODE_STREAM, 0) {
            @Override
            public int write(byte[] data, int offset, int size) {
                return result;
            }
        };
    }

    @Test
    public void writeFullyFailsOnZeroAndNegativeWritesWithTheirCodes() {
        // zeroWriteCount is static and survives earlier tests, so the check uses the difference
        // from this starting value.
        int zeroWrites = PcmSink.zeroWriteCount;
        try {
            PcmSink.writeFully(track(0), new byte[4]);
        } catch (IllegalStateException e) {
            assertEquals("audio_track_write_zero_exceeded", e.getMessage());
        }
        // Repeated zero-byte writes raise the counter by 5 before writeFully gives up with
        // audio_track_write_zero_exceeded.
        assertEquals(zeroWrites + 5, PcmSink.zeroWriteCount);
        try {
            // A negative write result also ends in IllegalStateException. Reporting it with
            // reportSinkError yields a native_pcm_sink_error event that carries
            // audioTrackWriteCode=-6.
            PcmSink.writeFully(track(-6), new byte[4]);
            throw new AssertionError("no failure");
        } catch (IllegalStateException e) {
            PcmSink.reportSinkError("write", e, 3);
        }
        host.settle();
        String event = host.events.get(host.events.size() - 1);
        assertTrue(event, event.contains("native_pcm_sink_error") && event.contains("audioTrackWriteCode=-6"));
    }
}
