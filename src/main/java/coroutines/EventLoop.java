/*
 * Base event-loop dispatcher that counts its users and runs queued unconfined tasks.
 * processUnconfinedEvent runs at most one task and returns false when the queue is missing or
 * empty.
 */
package coroutines;

import kotlin.collections.ArrayDeque;

public abstract class EventLoop extends CoroutineDispatcher {
    public static final int initMarker;
    public long useCount;
    public boolean shared;
    public ArrayDeque unconfinedQueue;

    static {
        initMarker = 0;
    }

    public abstract void shutdown();

    public abstract Thread getThread();

    public abstract long getNextTime();

    public final boolean processUnconfinedEvent() {
        ArrayDeque queue = this.unconfinedQueue;
        if (queue == null) {
            return false;
        }
        DispatchTask task = (DispatchTask) (queue.isEmpty() ? null : queue.removeFirst());
        if (task != null) {
            task.run();
            return true;
        }
        return false;
    }

    // Unconfined uses are counted in the upper 32 bits, other uses in the lower bits.
    public final void decrementUseCount(boolean unconfined) {
        // Shutdown needs the count at or below zero and a prior non-unconfined use. One normal
        // increment gives 1 and sets shared, and its decrement reaches 0 and shuts down. An
        // unconfined pair moves the count 2^32 up and back down with shared still false.
        if ((this.useCount -= unconfined ? 4294967296L : 1L) <= 0L && this.shared) {
            shutdown();
        }
    }

    public final void incrementUseCount(boolean unconfined) {
        this.useCount = (unconfined ? 4294967296L : 1L) + this.useCount;
        if (!unconfined) {
            this.shared = true;
        }
    }
}
