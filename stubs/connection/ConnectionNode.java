// Stand-in for a node of a connection registry: its current snapshot, and a callback run when the
// snapshot changes.
package connection;

public final class ConnectionNode {
    public final Runnable onChanged;
    public ConnectionSnapshot snapshot;

    public ConnectionNode(Runnable onChanged) {
        this.onChanged = onChanged;
    }
}
