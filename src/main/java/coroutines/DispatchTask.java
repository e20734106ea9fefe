package coroutines;

/** A block queued on an event loop. */
public interface DispatchTask extends Runnable {
}
