package app.ui;

import java.util.ArrayList;
import java.util.List;

/** An owner of start tasks: startTasks keeps the tasks added to it. */
public class StartTaskOwner {
    public final StartTasks startTasks = new StartTasks();

    public static final class StartTasks {
        public final List<FragmentStartTask> tasks = new ArrayList<>();

        public void add(FragmentStartTask task) {
            tasks.add(task);
        }
    }
}
