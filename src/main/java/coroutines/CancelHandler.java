package coroutines;

/** Marks a handler that runs when its job is cancelled. */
public interface CancelHandler {
}
