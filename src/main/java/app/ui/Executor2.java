package app.ui;

import java.util.concurrent.Executor;

/** The executor a SerialTaskQueue is given. */
public interface Executor2 extends Executor {
}
