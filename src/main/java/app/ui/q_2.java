package app.ui;

import java.util.ArrayList;
import java.util.List;

/** An owner of start tasks: b keeps the tasks added to it. */
public class q_2 {
    public final StartTasks b = new StartTasks();

    public static final class StartTasks {
        public final List<FragmentStartTask> tasks = new ArrayList<>();

        public void a(FragmentStartTask task) {
            tasks.add(task);
        }
    }
}
