package coroutines;

import kotlin.coroutines.CoroutineContext;

/** The context key of a Job. */
public final class JobKey implements CoroutineContext.Key<Job> {
    public static final JobKey INSTANCE = new JobKey();

    private JobKey() {
    }
}
