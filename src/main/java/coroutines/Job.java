package coroutines;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

/** The job of a coroutine context, found under JobKey.INSTANCE. */
public interface Job extends CoroutineContext.Element {
    void cancel(CancellationException cause);
}
