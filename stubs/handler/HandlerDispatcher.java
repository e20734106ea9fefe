// Stand-in for the coroutine library's Android main dispatcher: blocks are posted to its Handler.
// It is its own immediate form.
package handler;

import android.os.Handler;
import coroutines.Delay;
import coroutines.MainCoroutineDispatcher;
import kotlin.coroutines.CoroutineContext;

public final class HandlerDispatcher extends MainCoroutineDispatcher implements Delay {
    public final Handler handler;
    public final HandlerDispatcher immediate = this;

    public HandlerDispatcher(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        handler.post(block);
    }
}
