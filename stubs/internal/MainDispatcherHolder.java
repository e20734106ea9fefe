// Stand-in for the coroutine library's loader of the main dispatcher: a dispatcher on the main looper.
package internal;

import android.os.Handler;
import android.os.Looper;
import coroutines.MainCoroutineDispatcher;
import handler.HandlerDispatcher;

public final class MainDispatcherHolder {
    public static final MainCoroutineDispatcher dispatcher = new HandlerDispatcher(new Handler(Looper.getMainLooper()));

    private MainDispatcherHolder() {
    }
}
