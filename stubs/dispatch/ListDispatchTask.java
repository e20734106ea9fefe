// Stand-in for a task that delivers a list to its target.
package dispatch;

import java.util.List;

public final class ListDispatchTask {
    public final Target target;

    public ListDispatchTask(Target target) {
        this.target = target;
    }

    public interface Target {
        void deliver(List list);
    }
}
