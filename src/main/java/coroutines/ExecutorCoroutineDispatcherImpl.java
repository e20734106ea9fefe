/*
 * Coroutine dispatcher that runs each task on a supplied Executor and is identified by that
 * executor for equality, hashing and its string form.
 */
package coroutines;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import kotlin.coroutines.CoroutineContext;
import scheduling.DefaultScheduler;
import scheduling.IoDispatcher;

public final class ExecutorCoroutineDispatcherImpl extends CloseableCoroutineDispatcher implements Delay {
    public final Executor executor;

    @Override
    public final void dispatch(CoroutineContext context, Runnable runnable) {
        try {
            this.executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            // On rejection the task is not dropped: the context's Job, if any, is cancelled with a
            // CancellationException caused by the rejection, and the runnable is then dispatched
            // on IoDispatcher instead.
            CancellationException cancellationException = new CancellationException("The task was rejected");
            cancellationException.initCause(e);
            Job job = (Job) context.get(JobKey.INSTANCE);
            if (job != null) {
                job.cancel(cancellationException);
            }
            DefaultScheduler defaultDispatcher = Dispatchers.Default;
            IoDispatcher.INSTANCE.dispatch(context, runnable);
        }
    }

    /**
     * Closing shuts the executor down only when it is an ExecutorService, without waiting for
     * running tasks; other executors are left alone.
     */
    @Override
    public final void close() {
        Executor executor = this.executor;
        ExecutorService executorService = executor instanceof ExecutorService ? (ExecutorService) executor : null;
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality uses executor identity, matching hashCode's identityHashCode, so two wrappers
        // of one executor compare equal.
        return (obj instanceof ExecutorCoroutineDispatcherImpl) && ((ExecutorCoroutineDispatcherImpl) obj).executor == this.executor;
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(this.executor);
    }

    @Override
    public final String toString() {
        return this.executor.toString();
    }

    public ExecutorCoroutineDispatcherImpl(Executor executor) {
        this.executor = executor;
        // Cancelled scheduled tasks are removed from the pool's queue at once instead of staying
        // until their delay expires.
        if (executor instanceof ScheduledThreadPoolExecutor) {
            ((ScheduledThreadPoolExecutor) executor).setRemoveOnCancelPolicy(true);
        }
    }
}
