package app.ui;

/** The callback a SerialTaskQueue is given. */
public interface Callback extends Runnable {
}
