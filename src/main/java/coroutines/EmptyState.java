/*
 * Incomplete state that carries no handler list, so getList always returns null; isActive returns
 * the flag fixed at construction, printed as Active or New.
 */
package coroutines;

public final class EmptyState implements IncompleteState {
    public final boolean active;

    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public final boolean isActive() {
        return active;
    }

    @Override
    public final NodeList getList() {
        return null;
    }

    @Override
    public final String toString() {
        return "Empty{" + (active ? "Active" : "New") + "}";
    }
}
