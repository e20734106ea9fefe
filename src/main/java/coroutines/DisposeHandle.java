/*
 * Interface with a single no-argument dispose method returning nothing.
 */
package coroutines;

public interface DisposeHandle {
    void dispose();
}
