package coroutines;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;

/** Runs blocks of a coroutine context somewhere; a context finds its dispatcher under KEY. */
public abstract class CoroutineDispatcher {
    public static final Object KEY = ContinuationInterceptor.Key;

    public abstract void dispatch(CoroutineContext context, Runnable block);
}
