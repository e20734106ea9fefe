// Stand-in for the window library's layout-change callback: it hands new layout info to its consumer.
package windowinfo;

import java.util.function.Consumer;

import layoutinfo.LayoutInfoHolder;

public final class LayoutInfoListener {
    public final Consumer<LayoutInfoHolder> consumer;

    public LayoutInfoListener(Consumer<LayoutInfoHolder> consumer) {
        this.consumer = consumer;
    }
}
