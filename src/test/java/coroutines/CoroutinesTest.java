/*
 * Tests for the coroutine support classes: an executor-backed dispatcher, an event loop's use
 * count and unconfined queue, a dispatched coroutine's one-time resume decision, and how states
 * print. Each test records what happens into the shared seen list through TestJob, TestLoop or the
 * continuation helper, then asserts on the list's contents and order.
 */
package coroutines;

import static org.junit.Assert.*;

import java.util.*;
import java.util.concurrent.*;
import kotlin.ResultKt;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;

public class CoroutinesTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty list; it is
     * copy-on-write because executor threads add to it while the test thread reads it.
     */
    final List<Object> seen = new CopyOnWriteArrayList<>();

    class TestJob extends AbstractCoroutineContextElement implements Job {
        TestJob() { super(JobKey.INSTANCE); }
        public void cancel(CancellationException cause) { seen.add(cause); }
    }

    /**
     * Records only shutdown; the other members return inert values so the use-count and queue
     * logic can run without a real thread.
     */
    class TestLoop extends EventLoop {
        public void shutdown() { seen.add("shutdown"); }
        public Thread getThread() { return null; }
        public long getNextTime() { return 0; }
        public void dispatch(CoroutineContext context, Runnable block) {}
    }

    /**
     * A continuation whose resumeWith records the raw result, success value or failure alike, so a
     * test can inspect it afterwards.
     */
    Continuation<Object> continuation() {
        return new Continuation<Object>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object result) { seen.add(result); }
        };
    }

    @Test public void executorDispatcherRunsOnItsExecutorAndShutsItDownOnClose() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "own"));
        ExecutorCoroutineDispatcherImpl dispatcher = new ExecutorCoroutineDispatcherImpl(executor);
        dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, () -> seen.add(Thread.currentThread().getName()));
        dispatcher.close();
        // Termination within five seconds shows close shut the executor down, and the block has
        // run by then, so seen can be read safely.
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(List.of("own"), seen);
        assertEquals(dispatcher, new ExecutorCoroutineDispatcherImpl(executor));
        assertNotEquals(dispatcher, new ExecutorCoroutineDispatcherImpl(Runnable::run));
        ScheduledThreadPoolExecutor scheduled = new ScheduledThreadPoolExecutor(1);
        new ExecutorCoroutineDispatcherImpl(scheduled);
        // The constructor must have switched on the pool's remove-on-cancel policy, since a new
        // pool has it off.
        assertTrue(scheduled.getRemoveOnCancelPolicy());
        scheduled.shutdown();
    }

    @Test public void rejectedBlockCancelsTheJobAndRunsOnTheFallback() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        new ExecutorCoroutineDispatcherImpl(r -> { throw new RejectedExecutionException("full"); })
                .dispatch(new TestJob(), ran::countDown);
        // The executor rejects every task, yet the latch still counts down, so the block must have
        // run somewhere else.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Rejection cancels the job first; the cause it records keeps the
        // RejectedExecutionException as its cause.
        CancellationException cause = (CancellationException) seen.get(0);
        assertEquals("The task was rejected", cause.getMessage());
        assertTrue(cause.getCause() instanceof RejectedExecutionException);
    }

    @Test public void eventLoopShutsDownAtZeroUsesOnlyOnceShared() {
        TestLoop loop = new TestLoop();
        // Only true uses so far, so reaching zero here must not shut the loop down.
        loop.incrementUseCount(true);
        loop.decrementUseCount(true);
        assertEquals(List.of(), seen);
        loop.incrementUseCount(false);
        loop.incrementUseCount(true);
        loop.decrementUseCount(false);
        assertEquals(List.of(), seen);
        loop.decrementUseCount(true);
        assertEquals(List.of("shutdown"), seen);
    }

    @Test public void eventLoopRunsOneUnconfinedTaskPerCall() {
        TestLoop loop = new TestLoop();
        assertFalse(loop.processUnconfinedEvent());
        loop.unconfinedQueue = new kotlin.collections.ArrayDeque();
        loop.unconfinedQueue.add((DispatchTask) () -> seen.add(1));
        loop.unconfinedQueue.add((DispatchTask) () -> seen.add(2));
        assertTrue(loop.processUnconfinedEvent());
        assertEquals(List.of(1), seen);
        assertTrue(loop.processUnconfinedEvent());
        assertFalse(loop.processUnconfinedEvent());
        assertEquals(List.of(1, 2), seen);
    }

    @Test public void dispatchedCoroutineDecidesOnceAndResumesOnlyWhenSuspended() {
        DispatchedCoroutine first = new DispatchedCoroutine(continuation(), EmptyCoroutineContext.INSTANCE);
        // Completing before any suspension settles the decision without resuming, so a later
        // resume is rejected.
        first.afterCompletion("early");
        assertEquals(List.of(), seen);
        assertEquals("Already resumed", assertThrows(IllegalStateException.class, () -> first.afterResume("again")).getMessage());
        DispatchedCoroutine suspended = new DispatchedCoroutine(continuation(), EmptyCoroutineContext.INSTANCE);
        // Setting DECISION to 1 puts the coroutine in the suspended state directly, without
        // running a real suspension.
        DispatchedCoroutine.DECISION.set(suspended, 1);
        suspended.afterResume("value");
        suspended.afterResume(new IllegalStateException("failed"));
        assertEquals("value", seen.get(0));
        // A Throwable passed to afterResume arrives as a failure result, which throwOnFailure
        // throws again.
        assertEquals("failed", assertThrows(IllegalStateException.class, () -> ResultKt.throwOnFailure(seen.get(1))).getMessage());
    }

    @Test public void statesPrintAsTheirCommentsSay() {
        assertEquals("Empty{Active}", new EmptyState(true).toString());
        assertEquals("Empty{New}", new EmptyState(false).toString());
        DisposeHandle handle = () -> {};
        assertEquals("DisposeOnCancel[" + handle + "]", new DisposeOnCancel(handle).toString());
    }
}
