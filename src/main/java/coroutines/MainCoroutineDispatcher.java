package coroutines;

/** A dispatcher that runs its blocks on the main thread. */
public abstract class MainCoroutineDispatcher extends CoroutineDispatcher {
}
