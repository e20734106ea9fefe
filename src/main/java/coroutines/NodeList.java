package coroutines;

/** The list of handlers an incomplete job state holds. */
public final class NodeList {
}
