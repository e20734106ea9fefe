// Stand-in for a registry of connections: its active and pending nodes, and the nodes by key.
package connection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ConnectionRegistry {
    public final Set<ConnectionNode> active = new HashSet<>();
    public final Set<ConnectionNode> pending = new HashSet<>();
    public final Map<Object, ConnectionNode> byKey = new HashMap<>();

    /** Maps the node's key to the node while its handle is active. */
    public void refresh(ConnectionNode node) {
        ConnectionSnapshot snapshot = node.snapshot;
        if (snapshot != null && snapshot.key() != null && snapshot.ref != null && ((ConnectionHandle) snapshot.ref.handle).isActive()) {
            byKey.put(snapshot.key(), node);
        }
    }
}
