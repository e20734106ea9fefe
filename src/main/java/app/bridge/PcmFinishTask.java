/*
 * Waits until the session's queued audio has drained, then stops the sink with the reason
 * "finish_complete", unless a stop was requested first. An interrupt restores the thread's
 * interrupt flag and only logs. Any other exception sends tts_error and stops the sink with the
 * reason "finish_exception".
 */
package app.bridge;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class PcmFinishTask implements Runnable {
    public final long sessionId;

    public PcmFinishTask(long sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        try {
            PcmSink.awaitDrain(sessionId);
            // A stop requested while draining wins, so no completion is sent.
            if (PcmSink.stopRequested) {
                return;
            }
            PcmSink.logDebug("结束完成并发送 complete: session=" + sessionId);
            PcmSink.INSTANCE.stopWithReason(true, false, "finish_complete");
        } catch (InterruptedException ignored) {
            // Restores the interrupt status so the code running this task can still see it.
            Thread.currentThread().interrupt();
            PcmSink.logDebug("结束被中断: session=" + sessionId);
        } catch (Exception exc) {
            PcmSink.logDebug("结束异常: session=" + sessionId + " error=" + exc.getMessage());
            String message = exc.getMessage();
            EventBridge.sendEvent(MapsKt.mapOf(new Pair("type", "tts_error"), new Pair("message", "pcm_sink_finish_failed:".concat(message == null ? "unknown" : message))));
            PcmSink.INSTANCE.stopWithReason(false, true, "finish_exception");
        }
    }
}
