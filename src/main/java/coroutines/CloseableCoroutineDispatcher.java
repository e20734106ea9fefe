package coroutines;

import java.io.Closeable;

import intrinsics.Intrinsics;

public abstract class CloseableCoroutineDispatcher extends CoroutineDispatcher implements Closeable, AutoCloseable {
    static {
        // Class loading fails if KEY is null.
        Intrinsics.checkNotNullParameter(CoroutineDispatcher.KEY, "baseKey");
    }
}
