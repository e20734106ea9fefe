package app.view;

import java.util.WeakHashMap;

/** Per-view state kept for views without holding them alive. */
public final class ViewCompatState {
    public static final WeakHashMap<Object, Object> tags = new WeakHashMap<>();

    private ViewCompatState() {
    }
}
