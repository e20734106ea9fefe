/*
 * Exercises DispatchRunnable, which runs a different action for each kind number against its first
 * argument, usually handing over the second. The small kinds forward a value or task at once. Kind
 * 9 runs an audio capture loop on its own thread until stopped, and kinds 16 and 17 drive the
 * foreground service's recorder and PCM streaming. Helpers fake the microphone through
 * ShadowAudioRecord, capture listener and bridge events into lists, and idle the main looper so
 * posted work runs before the assertions.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.media.*;
import android.os.*;
import app.bridge.EventBridge;
import callback.ImageCallbackHolder;
import capture.*;
import channel.CaptureEventListener;
import com.zenberio.viipractice.AsrForegroundService;
import connection.*;
import delivery.*;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import link.ConnectionRef;
import okhttp3.WebSocket;
import okio.ByteString;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import recorder.*;
import strictmode.StrictModeViolation;
import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
    /**
     * Copy-on-write so the test thread can read it while the kind 9 thread is running.
     */
    final List<Object> events = new CopyOnWriteArrayList<>();
    final CaptureEventListener listener = new CaptureEventListener() {
        public void onEvent(Object event) { events.add(event); }
        // Errors are recorded as "code message", so an exception with message lost arrives as "-1
        // lost".
        public void onError(String code, String message, Exception details) { events.add(code + " " + message); }
    };

    static void run(Object a, int kind, Object b) { new DispatchRunnable(a, kind, b).run(); }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void await(BooleanSupplier done) throws Exception {
        // Polls up to 500 times, idling the main looper and sleeping 10 ms each round, so about
        // five seconds pass before the final assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) { idle(); Thread.sleep(10); }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Installs a bridge sink that keeps only the message entry of each map event. tearDown clears
     * the sink again.
     */
    static List<Object> messages() {
        List<Object> messages = new ArrayList<>();
        EventBridge.eventSink = new io.flutter.plugin.common.EventChannel.EventSink() {
            public void success(Object event) { messages.add(((Map) event).get("message")); }
            public void error(String c, String m, Object d) {}
            public void endOfStream() {}
        };
        return messages;
    }

    static void source(ShadowAudioRecord.AudioRecordSource source) { ShadowAudioRecord.setSource(source); }

    /**
     * Builds a worker with config (16000, 1) and an error sink whose state task reports to
     * listener. The factory either supplies the chunk sink and format or throws.
     */
    AudioCaptureWorker worker(AudioCaptureWorker.SinkFactory factory) {
        ErrorDeliveryTask states = new ErrorDeliveryTask();
        states.listener = listener;
        return new AudioCaptureWorker(new AudioCaptureConfig(16000, 1), new AudioCaptureErrorSink(states), factory);
    }

    /**
     * Resets the static bridge sink and the fake microphone, so no test sees another's.
     */
    @After public void tearDown() { EventBridge.eventSink = null; ShadowAudioRecord.clearSource(); }

    @Test public void smallKindsDoWhatTheirLinesSay() {
        StartTaskOwner owner = new StartTaskOwner();
        FragmentDispatcher dispatcher = new FragmentDispatcher();
        // Kind 0 adds a start task that remembers both the dispatcher and the owner.
        run(owner, 0, dispatcher);
        assertSame(dispatcher, owner.startTasks.tasks.get(0).dispatcher);
        assertSame(owner, owner.startTasks.tasks.get(0).owner);
        // Kinds 1, 2, 7, 8 and 3 each hand their value to a callback in call order, which the
        // final list checks. Kind 8 passes through two nested holders.
        run(new FontCallback() { public void onFontRetrieved(Typeface t) { events.add(t); } }, 1, Typeface.DEFAULT);
        run(new fragment.FragmentOperationRunner(), 2, (fragment.FragmentOperation) () -> events.add("op"));
        layoutinfo.LayoutInfoHolder info = new layoutinfo.LayoutInfoHolder();
        run(new windowinfo.LayoutInfoListener(events::add), 7, info);
        run(new ImageCallbackHolder(new ImageCallbackHolder((java.util.function.Consumer<Object>) events::add)), 8, "image");
        run(new dispatch.ListDispatchTask(events::add), 3, List.of(1));
        assertEquals(Arrays.asList(Typeface.DEFAULT, "op", info, "image", List.of(1)), events);
    }

    @Test public void kind5LogsAndThrowsItsViolation() {
        StrictModeViolation violation = new StrictModeViolation("v");
        // Kind 5 rethrows the very same violation after logging a message that names its first
        // argument.
        assertSame(violation, assertThrows(StrictModeViolation.class, () -> run("F", 5, violation)));
        assertEquals("Policy violation with PENALTY_DEATH in F", ShadowLog.getLogsForTag("FragmentStrictMode").get(0).msg);
    }

    @Test public void kind6PostsTheProfileWrite5To6SecondsLater() {
        run(new androidx.profileinstaller.ProfileInstallerInitializer(), 6, RuntimeEnvironment.getApplication());
        // Delay until the next task on the main looper, measured from now.
        long delay = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue(delay >= 5000 && delay < 6000);
    }

    @Test public void kind9RecordsIntoItsSinkUntilStoppedAndBlocksWhilePaused() throws Exception {
        source(new ShadowAudioRecord.AudioRecordSource() {
            // Each fake read sleeps 2 ms and returns 4 bytes with the first set to 7, so every
            // chunk is {7,0,0,0}. An interrupt makes the read return 0.
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try { Thread.sleep(2); } catch (InterruptedException e) { return 0; }
                data[offset] = 7;
                return 4;
            }
        });
        BufferDeliveryTask chunks = new BufferDeliveryTask();
        chunks.listener = listener;
        // The factory's Pair supplies the chunk task, which reports to listener, and a raw audio
        // format.
        AudioCaptureWorker worker = worker((config, w) -> new Pair(chunks, MediaFormat.createAudioFormat("audio/raw", 16000, 1)));
        CountDownLatch started = new CountDownLatch(1);
        Thread thread = new Thread(new DispatchRunnable(worker, 9, started));
        thread.start();
        // Waits for kind 9 to release the latch, which it also does when the start fails.
        started.await();
        await(() -> events.size() > 2);
        assertArrayEquals(new byte[] {7, 0, 0, 0}, (byte[]) events.get(0));
        worker.pause();
        // Pausing is confirmed when the pause state value reaches the listener.
        await(() -> events.contains(RecorderState.PAUSE.value));
        int size = events.size();
        Thread.sleep(100);
        idle();
        // No new chunks after 100 ms shows that the loop blocks while paused.
        assertEquals(size, events.size());
        worker.resume();
        await(() -> events.size() > size + 2);
        // Stopping ends the loop: the thread exits within 2 s and the worker drops its recorder.
        worker.stop();
        thread.join(2000);
        assertFalse(thread.isAlive());
        assertNull(worker.recorder);
    }

    @Test public void kind9SendsAFailedStartToOnErrorAndReleasesTheStarter() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        // Here the factory throws, so the runnable runs on the test thread and returns after
        // releasing the latch. The error then reaches onError as code -1 with the exception's
        // message.
        run(worker((config, w) -> { throw new IllegalStateException("no encoder"); }), 9, started);
        assertEquals(0, started.getCount());
        await(() -> events.contains("-1 no encoder"));
    }

    @Test public void kinds10To12DeliverToTheListenerWhenOneIsSet() {
        BufferDeliveryTask buffers = new BufferDeliveryTask();
        ErrorDeliveryTask errors = new ErrorDeliveryTask();
        // Without a listener, the first buffer and error go nowhere. Once listeners are set, the
        // buffer is passed as the same array, the error as code -1, and the pause state as 0.
        run(buffers, 10, new byte[] {1});
        run(errors, 11, new Exception("lost"));
        buffers.listener = listener;
        errors.listener = listener;
        byte[] buffer = {2};
        run(buffers, 10, buffer);
        run(errors, 11, new Exception("lost"));
        run(errors, 12, RecorderState.PAUSE);
        assertEquals(Arrays.asList(buffer, "-1 lost", 0), events);
    }

    @Test public void kind13RunsTheActionThenStoresTheSnapshotThenNotifies() {
        ConnectionNode[] node = new ConnectionNode[1];
        node[0] = new ConnectionNode(() -> events.add("changed " + (node[0].snapshot != null)));
        // The action sees no snapshot yet, and the change callback sees it stored, which pins the
        // order: action, store, notify.
        run(node[0], 13, new ConnectionSnapshot("k", null, () -> events.add("action " + (node[0].snapshot != null))));
        assertEquals(Arrays.asList("action false", "changed true"), events);
    }

    @Test public void kind14ActivatesTheNodeDropsAnInactiveKeyAndRefreshesTheOthers() {
        ConnectionRegistry registry = new ConnectionRegistry();
        ConnectionNode node = new ConnectionNode(null), other = new ConnectionNode(null);
        // Key a has a handle reporting false and key b one reporting true. After kind 14 both
        // nodes are active and none is pending, but only b stays in byKey.
        node.snapshot = new ConnectionSnapshot("a", new ConnectionRef((ConnectionHandle) () -> false), null);
        other.snapshot = new ConnectionSnapshot("b", new ConnectionRef((ConnectionHandle) () -> true), null);
        registry.pending.add(node);
        registry.active.add(other);
        registry.byKey.put("a", node);
        run(registry, 14, node);
        assertEquals(Set.of(node, other), registry.active);
        assertEquals(Set.of(), registry.pending);
        assertEquals(Map.of("b", other), registry.byKey);
    }

    @Test public void kind15ReleasesTheLatchEvenWhenTheActionThrows() {
        CountDownLatch latch = new CountDownLatch(1);
        // The exception escapes the runnable, yet the latch has still been counted down to 0.
        assertThrows(IllegalStateException.class, () -> run((action.ServiceAction) () -> { throw new IllegalStateException(); }, 15, latch));
        assertEquals(0, latch.getCount());
    }

    @Test public void kind16RestartsARunningRecorderOnce() {
        List<Object> messages = messages();
        // Every read returns 0 bytes, so a restarted recorder produces no audio.
        source(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) { return 0; }
        });
        AsrForegroundService service = Robolectric.buildService(AsrForegroundService.class).create().get();
        // Only the third call, with running set and recovering clear, produces bridge messages.
        // That call leaves a recorder in place with recovering cleared; the earlier two, not
        // running and already recovering, add nothing.
        run(service, 16, "idle");
        service.running = service.recovering = true;
        run(service, 16, "nested");
        service.recovering = false;
        run(service, 16, "stalled");
        assertNotNull(service.audioRecord);
        assertFalse(service.recovering);
        service.releaseRecorder();
        // Idling lets the posted bridge messages arrive before the check.
        idle();
        assertEquals(Arrays.asList("route ensured: start_recorder_loop", "service recorder recovered: stalled"), messages);
    }

    @Test public void kind17SendsFramedPcmAndLogsEvery200thChunkWithItsLevel() {
        List<Object> messages = messages();
        byte[] loud = new byte[640];
        // Only the odd bytes are set, which are the high bytes of little-endian 16-bit samples,
        // giving a loud chunk.
        for (int i = 1; i < 640; i += 2) loud[i] = (byte) 0xC0;
        int[] calls = {0};
        source(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Reads 1, 201 and 202 are silent and reads 2 to 200 loud. Read 203 fails with -3,
                // which the service logs as a read error with recovery.
                if (++calls[0] > 202) return -3;
                System.arraycopy(calls[0] == 1 || calls[0] > 200 ? new byte[640] : loud, 0, data, offset, 640);
                return 640;
            }
        });
        List<ByteString> frames = new CopyOnWriteArrayList<>();
        AsrForegroundService service = Robolectric.buildService(AsrForegroundService.class).create().get();
        service.running = true;
        // A proxy WebSocket whose every call records its first argument as a sent frame.
        service.webSocket = (WebSocket) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {WebSocket.class},
                (proxy, method, args) -> frames.add((ByteString) args[0]));
        AudioRecord record = new AudioRecord(1, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 3200);
        record.startRecording();
        // Runs on the test thread, so the reads are done by the time the assertions below run.
        run(service, 17, record);
        // The posted recovery finds the recorder no longer running.
        service.running = false;
        // Frames carry a running number starting at 1. Only two frames reach the socket, while the
        // counters read 202 and 2.
        assertEquals(ByteString.of(AsrForegroundService.buildFrame(1, new byte[640], false)), frames.get(0));
        assertEquals(ByteString.of(AsrForegroundService.buildFrame(2, loud, false)), frames.get(1));
        assertEquals(202, service.errorCount.get());
        assertEquals(2, service.frameCount.get());
        idle();
        // The 200th chunk, a loud one, is the one logged, with the level the service reports for
        // it, followed by the recovery message.
        assertEquals(Arrays.asList("pcm count=200 bytes=640 db=-6.0", "pcm read error=-3, recover"), messages);
    }
}
