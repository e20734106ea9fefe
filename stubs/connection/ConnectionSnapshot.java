// Stand-in for a snapshot of a connection: its key, its reference to a handle and the action that
// applies it.
package connection;

import link.ConnectionRef;

public final class ConnectionSnapshot {
    public final ConnectionRef ref;
    public final Runnable action;
    private final Object key;

    public ConnectionSnapshot(Object key, ConnectionRef ref, Runnable action) {
        this.key = key;
        this.ref = ref;
        this.action = action;
    }

    public Object key() {
        return key;
    }
}
