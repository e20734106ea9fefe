/*
 * Holds a lock object, a task list and a running flag; the constructor checks executor for null
 * and creates an empty list.
 */
package app.ui;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import kotlin.jvm.internal.Intrinsics;

public final class SerialTaskQueue {
    public boolean running;
    public final Object lock;
    public final ArrayList tasks;

    public SerialTaskQueue(Executor executor, Callback callback) {
        Intrinsics.checkNotNullParameter(executor, "executor");
        this.lock = new Object();
        this.tasks = new ArrayList();
    }
}
