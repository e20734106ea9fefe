/*
 * Scope coroutine that routes both completion and resumption through one atomic decision, a
 * volatile int updated by an AtomicIntegerFieldUpdater. That decision controls whether the outcome
 * is dispatched to the waiting continuation or only recorded, and a second resumption fails.
 */
package coroutines;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import internal.DispatchedContinuations;
import internal.ScopeCoroutine;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class DispatchedCoroutine extends ScopeCoroutine {
    public static final AtomicIntegerFieldUpdater DECISION = AtomicIntegerFieldUpdater.newUpdater(DispatchedCoroutine.class, "_decision$volatile");
    private volatile int _decision$volatile;

    @Override
    public final void afterCompletion(Object state) {
        afterResume(state);
    }

    @Override
    public final void afterResume(Object state) {
        AtomicIntegerFieldUpdater decision;
        // Decision 0 is moved to 2; decision 1 dispatches the result; anything else was already resumed.
        do {
            decision = DispatchedCoroutine.DECISION;
            int currentDecision = decision.get(this);
            if (currentDecision != 0) {
                if (currentDecision != 1) {
                    throw new IllegalStateException("Already resumed".toString());
                }
                Continuation intercepted = IntrinsicsKt.intercepted(continuation);
                DispatchedContinuations.resumeCancellableWith(DispatchedContinuations.toResult(state), intercepted);
                return;
            }
        } while (!decision.compareAndSet(this, 0, 2));
    }

    public DispatchedCoroutine(Continuation continuation, CoroutineContext context) {
        super(continuation, context);
    }
}
