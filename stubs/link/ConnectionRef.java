// Stand-in for a reference from a connection snapshot to its handle.
package link;

public final class ConnectionRef {
    public final Object handle;

    public ConnectionRef(Object handle) {
        this.handle = handle;
    }
}
