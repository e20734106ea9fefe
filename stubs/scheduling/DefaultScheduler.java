// Stand-in for the coroutine library's default dispatcher: blocks run on the common fork-join pool.
package scheduling;

import coroutines.CoroutineDispatcher;
import java.util.concurrent.ForkJoinPool;
import kotlin.coroutines.CoroutineContext;

public final class DefaultScheduler extends CoroutineDispatcher {
    public static final DefaultScheduler INSTANCE = new DefaultScheduler();

    private DefaultScheduler() {
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        ForkJoinPool.commonPool().execute(block);
    }
}
