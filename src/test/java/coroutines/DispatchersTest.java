/*
 * Checks that Dispatchers.Default still runs a dispatched block while the
 * kotlinx.coroutines.main.delay property is set, using Robolectric so a main looper exists.
 */
package coroutines;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DispatchersTest {
    @Test public void defaultRunsBlocksWhenTheMainDispatcherIsTheDelay() throws Exception {
        // The property is cleared after the latch wait so it does not affect later tests in the
        // same JVM.
        System.setProperty("kotlinx.coroutines.main.delay", "true");
        CountDownLatch ran = new CountDownLatch(1);
        Dispatchers.Default.dispatch(EmptyCoroutineContext.INSTANCE, ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        System.clearProperty("kotlinx.coroutines.main.delay");
    }
}
