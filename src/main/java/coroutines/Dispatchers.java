/*
 * Holds DefaultScheduler.INSTANCE as Default; reading initMarker forces MainDispatcherLoader's
 * static setup.
 */
package coroutines;

import scheduling.DefaultScheduler;

public abstract class Dispatchers {
    public static final DefaultScheduler Default = DefaultScheduler.INSTANCE;

    static {
        int supportInit = MainDispatcherLoader.initMarker;
    }
}
