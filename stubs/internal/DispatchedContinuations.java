// Stand-in for the coroutine library's resumption of an intercepted continuation: the interceptor's
// continuation already dispatches, so it is resumed with the result; and a completion state turned
// into that result.
package internal;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

public final class DispatchedContinuations {
    private DispatchedContinuations() {
    }

    public static void resumeCancellableWith(Object result, Continuation continuation) {
        continuation.resumeWith(result);
    }

    /** A completion state as a resume value: a Throwable becomes a failure, anything else a success. */
    public static Object toResult(Object state) {
        return state instanceof Throwable ? ResultKt.createFailure((Throwable) state) : state;
    }
}
