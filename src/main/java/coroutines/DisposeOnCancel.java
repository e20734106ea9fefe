/*
 * Cancel handler holding a DisposeHandle; its string form embeds the handle's own toString.
 */
package coroutines;

public final class DisposeOnCancel implements CancelHandler {
    public final DisposeHandle handle;

    public DisposeOnCancel(DisposeHandle handle) {
        this.handle = handle;
    }

    @Override
    public final String toString() {
        return "DisposeOnCancel[" + handle + "]";
    }
}
