/*
 * Checks that SerialTaskQueue rejects a null executor at construction with NullPointerException.
 */
package app.ui;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class SerialTaskQueueTest {
    @Test public void failsFastOnANullExecutor() {
        assertThrows(NullPointerException.class, () -> new SerialTaskQueue(null, () -> {}));
    }
}
