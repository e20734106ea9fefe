/*
 * Static setup that first triggers SystemProps initialization, then reads the
 * kotlinx.coroutines.main.delay system property, treating a SecurityException as unset.
 */
package coroutines;

import handler.HandlerDispatcher;
import internal.MainDispatcherHolder;
import internal.SystemProps;
import scheduling.DefaultScheduler;

public abstract class MainDispatcherLoader {
    public static final int initMarker;

    static {
        initMarker = 0;
        int propsInit = SystemProps.initMarker;
        String mainDelay = null;
        try {
            mainDelay = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException unused) {
        }
        // Picks the main dispatcher as delay source when it is a Delay, else the default executor; nothing is stored.
        if (mainDelay != null && Boolean.parseBoolean(mainDelay)) {
            // Reached only when the property parses as true, in any letter case. This branch casts
            // the main dispatcher to HandlerDispatcher to read immediate, so class initialization
            // fails if it is another type.
            DefaultScheduler defaultDispatcher = Dispatchers.Default;
            MainCoroutineDispatcher mainDispatcher = MainDispatcherHolder.dispatcher;
            HandlerDispatcher immediate = ((HandlerDispatcher) mainDispatcher).immediate;
            if (!(mainDispatcher instanceof Delay)) {
                DefaultExecutor fallback = DefaultExecutor.INSTANCE;
            } else {
                Delay delay = (Delay) mainDispatcher;
            }
        } else {
            DefaultExecutor fallback = DefaultExecutor.INSTANCE;
        }
    }
}
