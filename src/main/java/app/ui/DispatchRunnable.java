/*
 * Each instance stores one action and its two inputs as a Runnable. run branches on kind and casts
 * arg1 and arg2 to the types that branch expects, so a mismatched pairing fails with
 * ClassCastException, and most branches null-check both through Intrinsics first. The branches
 * include fragment start and operation handling, font and image callbacks, and strict-mode
 * penalties. Others cover delayed profile installation, layout-info delivery and an audio capture
 * worker loop. Further branches deliver buffers, errors and states to listeners, update a
 * connection registry and run latch-guarded service actions. The last ones recover the foreground
 * service's recorder and stream its PCM audio over a socket.
 */
package app.ui;

import fragment.FragmentOperation;
import fragment.FragmentOperationHandler;
import fragment.FragmentOperationRunner;

import strictmode.StrictModeViolation;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.profileinstaller.ProfileInstallerInitializer;

import app.bridge.EventBridge;

import capture.AudioCaptureCallbacks;
import capture.AudioCaptureErrorSink;
import capture.AudioCaptureWorker;
import action.ServiceAction;
import delivery.BufferDeliveryTask;
import delivery.ErrorDeliveryTask;
import connection.ConnectionNode;
import connection.ConnectionRegistry;
import connection.ConnectionSnapshot;
import connection.ConnectionHandle;
import link.ConnectionRef;
import dispatch.ListDispatchTask;
import okhttp3.WebSocket;
import recorder.AudioCaptureConfig;
import recorder.AudioRecorderWrapper;
import recorder.RecorderState;
import encoder.AudioChunkSink;
import okio.ByteString;
import channel.CaptureEventListener;
import callback.ImageCallbackHolder;
import profile.ProfileInstallRunnable;
import profile.MainThreadHandlerFactory;
import windowinfo.LayoutInfoListener;
import layoutinfo.LayoutInfoHolder;

import com.zenberio.viipractice.AsrForegroundService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

// Runs one of several deferred actions, selected by kind, on its two captured arguments.
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run; values with no case of their own, such as 3 and 4, reach the
     * default list delivery.
     */
    public final int kind;
    /**
     * For most kinds this is the receiver of the action, such as the worker, task, registry or
     * service whose members run reads and writes.
     */
    public final Object arg1;
    /**
     * For most kinds this is the value handed to that receiver: a latch, buffer, exception, state,
     * snapshot, node, record or list.
     */
    public final Object arg2;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                StartTaskOwner owner = (StartTaskOwner) this.arg1;
                FragmentDispatcher fragmentDispatcher = (FragmentDispatcher) this.arg2;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(fragmentDispatcher, "$dispatcher");
                // The start task is only appended to the owner's list; nothing in this branch runs
                // it.
                owner.startTasks.add(new FragmentStartTask(owner, fragmentDispatcher));
                return;
            case 1:
                ((FontCallback) this.arg1).onFontRetrieved((Typeface) this.arg2);
                return;
            case 2:
                FragmentOperationHandler fragmentOperationHandler = (FragmentOperationRunner) this.arg1;
                FragmentOperation fragmentOperation = (FragmentOperation) this.arg2;
                Intrinsics.checkNotNullParameter(fragmentOperationHandler, "this$0");
                Intrinsics.checkNotNullParameter(fragmentOperation, "$operation");
                // Runs only after both the handler and the operation passed their null checks.
                fragmentOperationHandler.handle(fragmentOperation);
                return;
            case 5:
                String fragmentName = (String) this.arg1;
                StrictModeViolation strictModeViolation = (StrictModeViolation) this.arg2;
                Intrinsics.checkNotNullParameter(strictModeViolation, "$violation");
                // The violation is logged with the fragment name and then rethrown, so run ends
                // abruptly and the exception reaches whatever executes this runnable; a null name
                // is logged as the text null.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + fragmentName, strictModeViolation);
                throw strictModeViolation;
            case 6:
                ProfileInstallerInitializer profileInstallerInitializer = (ProfileInstallerInitializer) this.arg1;
                Context context = (Context) this.arg2;
                Objects.requireNonNull(profileInstallerInitializer);
                // From API 28 a handler comes from MainThreadHandlerFactory, below that a plain
                // Handler is used; both are built on the main looper.
                Handler handler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? MainThreadHandlerFactory.create(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // nextInt(max(1000, 1)) yields 0 to 999, so the delay is 5000 to 5999 ms; for
                // example 5000 + 437 = 5437 ms.
                handler.postDelayed(new ProfileInstallRunnable(context, 0), new Random().nextInt(Math.max(1000, 1)) + 5000);
                return;
            case 7:
                LayoutInfoListener layoutInfoListener = (LayoutInfoListener) this.arg1;
                LayoutInfoHolder layoutInfoHolder = (LayoutInfoHolder) this.arg2;
                Intrinsics.checkNotNullParameter(layoutInfoListener, "this$0");
                Intrinsics.checkNotNullParameter(layoutInfoHolder, "$newLayoutInfo");
                // The new layout info goes to the listener's consumer unchanged.
                layoutInfoListener.consumer.accept(layoutInfoHolder);
                return;
            case 8:
                ((ImageCallbackHolder) ((ImageCallbackHolder) this.arg1).target).onImage(this.arg2);
                return;
            case 9:
                AudioCaptureWorker audioCaptureWorker = (AudioCaptureWorker) this.arg1;
                CountDownLatch startLatch = (CountDownLatch) this.arg2;
                Intrinsics.checkNotNullParameter(audioCaptureWorker, "this$0");
                AudioCaptureCallbacks audioCaptureCallbacks = audioCaptureWorker.callbacks;
                AudioCaptureConfig config = audioCaptureWorker.config;
                Intrinsics.checkNotNullParameter(startLatch, "$startLatch");
                try {
                    // The factory builds the chunk sink and the MediaFormat together from the
                    // worker's config, and the recorder wrapper is then built from that config and
                    // format.
                    Pair<AudioChunkSink, MediaFormat> pair = audioCaptureWorker.factory().create(config, audioCaptureWorker);
                    AudioChunkSink chunkSink = pair.getFirst();
                    MediaFormat format = pair.getSecond();
                    AudioRecorderWrapper audioRecorderWrapper = new AudioRecorderWrapper(config, format);
                    audioCaptureWorker.recorder = audioRecorderWrapper;
                    // Setup runs in order: the recorder is stored and started, then the sink is
                    // stored and started, then beginCapture. The start latch is released only
                    // after all of these succeed.
                    audioRecorderWrapper.record.startRecording();
                    audioCaptureWorker.sink = chunkSink;
                    Intrinsics.checkNotNull(chunkSink);
                    chunkSink.start();
                    audioCaptureWorker.beginCapture();
                    startLatch.countDown();
                    // Each pass either reads one chunk or, while paused, blocks; isRunning is
                    // checked only between passes, so a blocked read or acquire is not cut short
                    // by it.
                    while (audioCaptureWorker.isRunning()) {
                        if (audioCaptureWorker.sink == null || !audioCaptureWorker.paused.get()) {
                            AudioRecorderWrapper audioRecorderWrapper2 = audioCaptureWorker.recorder;
                            Intrinsics.checkNotNull(audioRecorderWrapper2);
                            byte[] data = audioRecorderWrapper2.read();
                            // Empty reads are dropped rather than written to the sink.
                            if (data.length != 0) {
                                AudioChunkSink audioChunkSink = audioCaptureWorker.sink;
                                Intrinsics.checkNotNull(audioChunkSink);
                                audioChunkSink.write(data);
                            }
                        } else {
                            // Report the pause and block until capture is resumed.
                            ((AudioCaptureErrorSink) audioCaptureCallbacks).listener.onStateChanged(RecorderState.PAUSE);
                            // Once acquire returns, the loop re-checks isRunning and the paused
                            // flag before reading again.
                            audioCaptureWorker.resumeLatch.acquire();
                        }
                    }
                } catch (Exception e) {
                    ((AudioCaptureErrorSink) audioCaptureCallbacks).onError(e);
                } finally {
                    // A second countDown is harmless because a CountDownLatch never goes below
                    // zero; after a setup failure it is what unblocks the waiter. release follows
                    // in every case.
                    startLatch.countDown();
                    audioCaptureWorker.release();
                }
                return;
            case 10:
                BufferDeliveryTask bufferDeliveryTask = (BufferDeliveryTask) this.arg1;
                byte[] buffer = (byte[]) this.arg2;
                Intrinsics.checkNotNullParameter(bufferDeliveryTask, "this$0");
                Intrinsics.checkNotNullParameter(buffer, "$buffer");
                CaptureEventListener bufferListener = bufferDeliveryTask.listener;
                // The buffer is passed on only if a listener is set; with none it is dropped
                // silently.
                if (bufferListener != null) {
                    bufferListener.onEvent(buffer);
                    return;
                }
                return;
            case 11:
                ErrorDeliveryTask errorDeliveryTask = (ErrorDeliveryTask) this.arg1;
                Exception exception = (Exception) this.arg2;
                Intrinsics.checkNotNullParameter(errorDeliveryTask, "this$0");
                Intrinsics.checkNotNullParameter(exception, "$ex");
                CaptureEventListener errorListener = errorDeliveryTask.listener;
                if (errorListener != null) {
                    // Errors are reported with the fixed code "-1" and the exception's message,
                    // which may be null.
                    errorListener.onError("-1", exception.getMessage(), exception);
                    return;
                }
                return;
            case 12:
                ErrorDeliveryTask stateDeliveryTask = (ErrorDeliveryTask) this.arg1;
                RecorderState recorderState = (RecorderState) this.arg2;
                Intrinsics.checkNotNullParameter(stateDeliveryTask, "this$0");
                Intrinsics.checkNotNullParameter(recorderState, "$state");
                CaptureEventListener stateListener = stateDeliveryTask.listener;
                if (stateListener != null) {
                    // Only the state's value reaches the listener, through the same onEvent method
                    // that kind 10 uses for buffers.
                    stateListener.onEvent(recorderState.value);
                    return;
                }
                return;
            case 13:
                ConnectionNode connectionNode = (ConnectionNode) this.arg1;
                ConnectionSnapshot connectionSnapshot = (ConnectionSnapshot) this.arg2;
                Objects.requireNonNull(connectionNode);
                // The snapshot's action runs before the snapshot is stored, and onChanged fires
                // last, so the callback sees the new snapshot. If the action throws, the node
                // keeps its old snapshot and onChanged does not run.
                connectionSnapshot.action.run();
                connectionNode.snapshot = connectionSnapshot;
                connectionNode.onChanged.run();
                return;
            case 14:
                ConnectionRegistry connectionRegistry = (ConnectionRegistry) this.arg1;
                ConnectionNode connectionNode2 = (ConnectionNode) this.arg2;
                // The whole update holds the registry's monitor, so code synchronizing on the
                // registry never sees the node halfway between pending and active.
                synchronized (connectionRegistry) {
                    // The copy is taken before the node is added, so it holds only the nodes
                    // already active; if the node itself was among them, it is refreshed twice.
                    Set<ConnectionNode> previouslyActive = new HashSet<>(connectionRegistry.active);
                    connectionRegistry.pending.remove(connectionNode2);
                    connectionRegistry.active.add(connectionNode2);
                    ConnectionSnapshot connectionSnapshot2 = connectionNode2.snapshot;
                    ConnectionRef connectionRef;
                    // byKey loses the node's key only when the node has a snapshot with a non-null
                    // key whose ref is missing or whose handle is not active; with no snapshot
                    // nothing is removed.
                    if (connectionSnapshot2 == null || (connectionRef = connectionSnapshot2.ref) == null || !((ConnectionHandle) connectionRef.handle).isActive()) {
                        ConnectionSnapshot connectionSnapshot3 = connectionNode2.snapshot;
                        if ((connectionSnapshot3 != null ? connectionSnapshot3.key() : null) != null) {
                            Map<Object, ConnectionNode> map = connectionRegistry.byKey;
                            ConnectionSnapshot connectionSnapshot4 = connectionNode2.snapshot;
                            map.remove(connectionSnapshot4 != null ? connectionSnapshot4.key() : null);
                        }
                    }
                    // The new node is refreshed first, then every node that was active before it,
                    // in HashSet iteration order, which is unspecified.
                    connectionRegistry.refresh(connectionNode2);
                    Iterator<ConnectionNode> it = previouslyActive.iterator();
                    while (it.hasNext()) {
                        connectionRegistry.refresh(it.next());
                    }
                }
                return;
            case 15:
                ServiceAction serviceAction = (ServiceAction) this.arg1;
                CountDownLatch actionLatch = (CountDownLatch) this.arg2;
                Intrinsics.checkNotNullParameter(serviceAction, "$action");
                Intrinsics.checkNotNullParameter(actionLatch, "$latch");
                try {
                    // The latch is counted down in finally, so a thread awaiting it is released
                    // even when perform throws; the exception still leaves run.
                    serviceAction.perform();
                } finally {
                    actionLatch.countDown();
                }
                return;
            case 16:
                AsrForegroundService recoveringService = (AsrForegroundService) this.arg1;
                String reason = (String) this.arg2;
                Intrinsics.checkNotNullParameter(recoveringService, "this$0");
                Intrinsics.checkNotNullParameter(reason, "$reason");
                // The recovering flag blocks re-entry while a recovery is under way, and nothing
                // happens once the service has stopped running.
                if (recoveringService.running && !recoveringService.recovering) {
                    recoveringService.recovering = true;
                    recoveringService.releaseRecorder();
                    try {
                        // The recorder is released before the restart. The recovered log event is
                        // sent only if startRecorder returns normally; if it throws, run exits
                        // after finally clears the flag.
                        recoveringService.startRecorder();
                        EventBridge.sendEvent(MapsKt.mapOf(new Pair("type", "log"), new Pair("message", "service recorder recovered: " + reason)));
                    } finally {
                        recoveringService.recovering = false;
                    }
                }
                return;
            case 17:
                AsrForegroundService capturingService = (AsrForegroundService) this.arg1;
                AudioRecord audioRecord = (AudioRecord) this.arg2;
                Intrinsics.checkNotNullParameter(capturingService, "this$0");
                Intrinsics.checkNotNullParameter(audioRecord, "$record");
                // 640 bytes hold 320 16-bit samples, and the buffer is reused across reads.
                byte[] readBuffer = new byte[640];
                while (capturingService.running) {
                    // A result of 0 simply loops, and a negative result ends the loop.
                    int read = audioRecord.read(readBuffer, 0, 640, AudioRecord.READ_BLOCKING);
                    if (read > 0) {
                        // Only the bytes actually read are copied, so each frame gets its own
                        // array while readBuffer is refilled on the next pass.
                        byte[] samples = Arrays.copyOf(readBuffer, read);
                        Intrinsics.checkNotNullExpressionValue(samples, "copyOf(...)");
                        // Refreshed on every chunk with data, silent ones included.
                        capturingService.lastAudioMillis = System.currentTimeMillis();
                        // This counter numbers the chunks and drives the every-200th log below.
                        int count = capturingService.errorCount.incrementAndGet();
                        // RMS level of the 16-bit little-endian PCM chunk in dBFS.
                        double db;
                        if (samples.length >= 2) {
                            double sumOfSquares = 0.0d;
                            int sampleCount = 0;
                            int offset = 0;
                            while (true) {
                                int next = offset + 1;
                                // A trailing odd byte has no partner and is ignored.
                                if (next >= samples.length) {
                                    break;
                                }
                                // Each pair is read low byte first: bytes 0x00, 0x40 give 0x4000 =
                                // 16384. A value with bit 15 set is made negative by subtracting
                                // 65536, so 0x8000 becomes -32768.
                                int sample = samples[offset] & 0xff | (samples[next] & 0xff) << 8;
                                if ((0x8000 & sample) != 0) {
                                    sample -= 65536;
                                }
                                // Dividing by 32768 maps samples into [-1, 1), so 16384 becomes
                                // 0.5 and -32768 becomes -1.0.
                                double normalized = sample / 32768.0d;
                                sumOfSquares = normalized * normalized + sumOfSquares;
                                sampleCount++;
                                offset += 2;
                            }
                            if (sampleCount != 0) {
                                double meanSquare = sumOfSquares / sampleCount;
                                // Clamping the mean square at 1e-12 floors the level at 20 *
                                // log10(sqrt(1e-12)) = -120 dB, the same value used when there are
                                // no samples, and keeps log away from zero.
                                if (meanSquare < 1e-12) {
                                    meanSquare = 1e-12;
                                }
                                // log10 is computed as ln(x) / ln(10); a chunk whose samples are
                                // all 16384 gives RMS 0.5 and 20 * log10(0.5) ≈ -6.0 dB.
                                db = Math.log(Math.sqrt(meanSquare)) / Math.log(10.0d) * 20.0d;
                            } else {
                                db = -120.0d;
                            }
                        } else {
                            db = -120.0d;
                        }
                        // A chunk above -85 dB resets frameCount and any quieter one increments
                        // it, so frameCount holds the length of the current run of quiet chunks.
                        if (db > -85.0d) {
                            capturingService.frameCount.set(0);
                        } else {
                            capturingService.frameCount.incrementAndGet();
                        }
                        // The log fires on chunks 200, 400, 600 and so on, printing the level to
                        // one decimal place.
                        if (count % 200 == 0) {
                            EventBridge.sendEvent(MapsKt.mapOf(new Pair("type", "log"), new Pair("message", "pcm count=" + count + " bytes=" + read + " db=" + String.format("%.1f", db))));
                        }
                        WebSocket socket = capturingService.webSocket;
                        if (socket != null) {
                            // The sequence number advances only when a socket is present, so
                            // chunks read while disconnected use up no numbers.
                            ByteString frame = ByteString.of(AsrForegroundService.buildFrame(capturingService.sequenceNumber.getAndIncrement(), samples, false));
                            socket.send(frame);
                        }
                    } else if (read < 0) {
                        // A negative value from AudioRecord.read is an error code.
                        EventBridge.sendEvent(MapsKt.mapOf(new Pair("type", "log"), new Pair("message", "pcm read error=" + read + ", recover")));
                        // The read error is reported, and this loop ends; kind 16 then restarts
                        // the recorder on the main thread.
                        capturingService.recoverRecorder("read_error_" + read);
                        return;
                    }
                }
                return;
            default:
                ListDispatchTask listDispatchTask = (ListDispatchTask) this.arg1;
                List list = (List) this.arg2;
                // Any kind without its own case ends here, so arg1 must be a ListDispatchTask;
                // arg2 is passed to the target's deliver as a raw List.
                listDispatchTask.target.deliver(list);
        }
    }

    /**
     * Arguments come in the order arg1, kind, arg2, not kind first; the constructor only stores
     * them, and run does all checking.
     */
    public DispatchRunnable(Object arg1, int kind, Object arg2) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
}
