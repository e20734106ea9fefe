// Stand-in for the coroutine library's IO dispatcher, which shares the default dispatcher's threads.
package scheduling;

import coroutines.CoroutineDispatcher;
import kotlin.coroutines.CoroutineContext;

public final class IoDispatcher extends CoroutineDispatcher {
    public static final IoDispatcher INSTANCE = new IoDispatcher();

    private IoDispatcher() {
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        DefaultScheduler.INSTANCE.dispatch(context, block);
    }
}
