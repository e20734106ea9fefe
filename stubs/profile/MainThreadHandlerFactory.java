// Stand-in for the profile installer's handler factory: an asynchronous Handler on a looper.
package profile;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadHandlerFactory {
    private MainThreadHandlerFactory() {
    }

    public static Handler create(Looper looper) {
        return Handler.createAsync(looper);
    }
}
