// Stand-in for the block AsrForegroundService runs on its main thread.
package action;

public interface ServiceAction {
    void perform();
}
