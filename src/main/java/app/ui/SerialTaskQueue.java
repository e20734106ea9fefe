package app.ui;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;

public final class SerialTaskQueue {
    public boolean running;
    public final Object lock;
    public final ArrayList tasks;

    /**
     * The queue starts not running with an empty task list, and it fails fast on a null executor.
     */
    public SerialTaskQueue(Executor2 executor2, Callback callback) {
        Intrinsics.checkNotNullParameter(executor2, "executor");
        this.lock = new Object();
        this.tasks = new ArrayList();
    }
}
