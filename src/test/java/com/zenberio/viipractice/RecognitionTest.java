/*
 * Tests the recognition session against the local RecognitionServer: the frames sent between start
 * and stop, capture recovery on request and after a read error, the binary frame layout, the
 * timeout when audio stops, a missing app key, and reconnect pacing after the server goes away.
 * The helpers start a session with fixed options, count matching events and read the recorder's
 * running flag.
 */
package com.zenberio.viipractice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import asrserver.RecognitionServer;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest extends WithServer {
    /**
     * Starts with access key "ak", the given app key, language zh-CN, non-stream mode off and 600
     * ms VAD segments.
     */
    private Object start(String appKey) {
        return host.call("recorder", "startRecorder", Map.of("accessKey", "ak", "appKey", appKey,
            "language", "zh-CN", "enableNonstream", false, "vadSegmentDuration", 600));
    }

    private long count(String text) {
        return host.events.stream().filter(e -> e.contains(text)).count();
    }

    private Object running() {
        return ((Map<?, ?>) host.call("recorder", "getRecorderState", null)).get("running");
    }

    @Test
    public void sessionStreamsFramesUntilStopped() throws Exception {
        // Keys given at preparation are kept when the start leaves them out.
        host.call("recorder", "prepareRecorderService", Map.of("accessKey", "ak", "appKey", "app"));
        assertEquals(true, host.call("recorder", "startRecorder", Map.of("language", "zh-CN",
            "enableNonstream", false, "vadSegmentDuration", 600)));
        // Waits up to 50 steps of 100 ms for three frames, ending early once they have arrived.
        for (int i = 0; i < 50 && server.frames().size() < 3; i++) {
            host.pass(100);
        }
        List<RecognitionServer.Frame> frames = server.frames();
        // The first frame, numbered 1, carries the JSON request, where the options use snake_case
        // names.
        assertEquals(1, frames.get(0).sequence);
        JSONObject request = new JSONObject(frames.get(0).text()).getJSONObject("request");
        assertEquals("zh-CN", request.getString("language"));
        assertEquals(600, request.getInt("vad_segment_duration"));
        assertEquals(false, request.getBoolean("enable_nonstream"));
        // One connection was made, and it used the app key given at preparation.
        assertEquals(List.of("app"), server.appKeys());
        assertTrue(frames.size() >= 3);
        assertEquals(2, frames.get(1).sequence);
        assertEquals(3, frames.get(2).sequence);
        // 640 bytes is 20 ms of audio at the Host microphone's 32 bytes a millisecond.
        assertEquals(640, frames.get(1).payload.length);
        assertEquals(true, running());

        host.call("recorder", "stopRecorder", null);
        host.pass(200);
        frames = server.frames();
        RecognitionServer.Frame last = frames.get(frames.size() - 1);
        assertTrue(last.isLast());
        // The closing frame carries the negated next number; for example, after frame 7 the last
        // frame is numbered -8.
        assertEquals(-(frames.get(frames.size() - 2).sequence + 1), last.sequence);
        assertTrue(host.events.stream().anyMatch(e -> e.contains("service ws closed: 1000/stop")));
        assertEquals(false, running());
    }

    /**
     * After 300 ms more, new frames must have arrived and all numbers must still run 1, 2, 3 and
     * so on, with no gap or restart across a recovery.
     */
    private void assertFramesGoOnNumbered() throws Exception {
        int before = server.frames().size();
        host.pass(300);
        List<RecognitionServer.Frame> frames = server.frames();
        assertTrue(frames.size() > before);
        for (int i = 0; i < frames.size(); i++) {
            assertEquals(i + 1, frames.get(i).sequence);
        }
    }

    @Test
    public void recoverRecorderRestartsCaptureOnlyInASession() throws Exception {
        // Without a running session there is nothing to recover, so the answer is false.
        assertEquals(false, host.call("recorder", "recoverRecorder", null));
        start("app");
        host.pass(300);
        assertEquals(true, host.call("recorder", "recoverRecorder", null));
        assertFramesGoOnNumbered();
        assertEquals(1, count("service recorder recovered: flutter_bridge"));
        // Exactly one live AsrFgRecordThread shows that the restart replaced the capture thread
        // instead of adding a second one.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
            .filter(t -> t.getName().equals("AsrFgRecordThread") && t.isAlive()).count());
    }

    @Test
    public void readErrorRestartsTheRecorder() throws Exception {
        start("app");
        host.pass(300);
        // The Host's audio source returns -3 on its next read only, then resets to 0.
        host.readError = -3;
        assertFramesGoOnNumbered();
        String log = String.join("\n", host.events);
        int error = log.indexOf("pcm read error=-3, recover");
        // The read error must be logged before the recovery that names it.
        assertTrue(error >= 0 && log.indexOf("service recorder recovered: read_error_-3") > error);
    }

    @Test
    public void frameHasHeaderSequenceSizeAndGzipPayload() throws Exception {
        byte[] payload = {1, 2, 3};
        // The layout is 4 header bytes, then the sequence number and the compressed length as
        // big-endian ints (ByteBuffer's default order), then the gzip payload.
        ByteBuffer frame = ByteBuffer.wrap(AsrForegroundService.buildFrame(5, payload, false));
        byte[] header = new byte[4];
        frame.get(header);
        assertArrayEquals(new byte[]{0x11, 0x21, 0x11, 0}, header);
        assertEquals(5, frame.getInt());
        byte[] compressed = new byte[frame.getInt()];
        frame.get(compressed);
        assertArrayEquals(payload, new GZIPInputStream(new ByteArrayInputStream(compressed)).readAllBytes());

        ByteBuffer last = ByteBuffer.wrap(AsrForegroundService.buildFrame(42, new byte[0], true));
        // A last frame differs in the second header byte, 0x23 instead of 0x21, and carries its
        // sequence negated.
        assertEquals(0x23, last.get(1));
        assertEquals(-42, last.getInt(4));
    }

    @Test
    public void sessionWhoseMicrophoneStopsTimesOut() throws Exception {
        start("app");
        host.pass(300);
        // From now on the Host's reads return 0 bytes, so the service receives no audio.
        host.microphone = false;
        // The service measures wall-clock time since the last audio; its check runs every 5 s.
        Thread.sleep(10_000);
        // After 10 s of real time without audio, advancing the main looper by 5 s runs the
        // service's periodic check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(host.events.stream().anyMatch(e -> e.contains("flutter_native_timeout")));
        assertEquals(false, running());
    }

    @Test
    public void missingAppKeyReportsErrorWithoutConnecting() throws Exception {
        // An empty app key ends the start with an error event, no connection to the server and no
        // running session.
        start("");
        host.pass(300);
        assertTrue(host.events.stream().anyMatch(e -> e.contains("missing access key or app key")));
        assertTrue(server.appKeys().isEmpty());
        assertEquals(false, running());
    }

    @Test
    public void reconnectsEveryOneAndAHalfSecondsWhileActive() throws Exception {
        start("app");
        host.pass(300);
        server.shutdown();
        // After 1 s one failure is logged and after 2 s two, which fits retries about 1.5 s apart.
        host.pass(1000);
        assertEquals(1, count("service ws failure"));
        host.pass(1000);
        assertEquals(2, count("service ws failure"));
        host.call("recorder", "stopRecorder", null);
        host.pass(2000);
        // After stopRecorder, no further retries happen for 2 s.
        assertEquals(2, count("service ws failure"));
    }
}
