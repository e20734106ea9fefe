package coroutines;

/** Marks a dispatcher that can also serve as the source of delays. */
public interface Delay {
}
