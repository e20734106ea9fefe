// Stand-in for the handle of a connection, which is active or not.
package connection;

public interface ConnectionHandle {
    boolean isActive();
}
