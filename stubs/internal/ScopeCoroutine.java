// Stand-in for the coroutine library's scope coroutine: it holds the caller's continuation and
// resumes it with the completion state.
package internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public class ScopeCoroutine {
    public final Continuation continuation;
    public final CoroutineContext context;

    public ScopeCoroutine(Continuation continuation, CoroutineContext context) {
        this.continuation = continuation;
        this.context = context;
    }

    public void afterCompletion(Object state) {
        afterResume(state);
    }

    public void afterResume(Object state) {
        continuation.resumeWith(state);
    }
}
