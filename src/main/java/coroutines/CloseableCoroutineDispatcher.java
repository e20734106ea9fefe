/*
 * Abstract coroutine dispatcher that is also closeable; class loading checks that
 * CoroutineDispatcher.KEY is non-null.
 */
package coroutines;

import java.io.Closeable;

import kotlin.jvm.internal.Intrinsics;

public abstract class CloseableCoroutineDispatcher extends CoroutineDispatcher implements Closeable, AutoCloseable {
    static {
        Intrinsics.checkNotNullParameter(CoroutineDispatcher.KEY, "baseKey");
    }
}
