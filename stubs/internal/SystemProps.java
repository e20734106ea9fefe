// Stand-in for the coroutine library's system-property helpers; only its class-init marker is read.
package internal;

public final class SystemProps {
    public static final int initMarker = 0;

    private SystemProps() {
    }
}
