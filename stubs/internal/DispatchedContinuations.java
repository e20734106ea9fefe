// Stand-in for the coroutine library's resumption of an intercepted continuation: the interceptor's
// continuation already dispatches, so it is resumed with the result.
package internal;

import kotlin.coroutines.Continuation;

public final class DispatchedContinuations {
    private DispatchedContinuations() {
    }

    public static void resumeCancellableWith(Object result, Continuation continuation) {
        continuation.resumeWith(result);
    }
}
