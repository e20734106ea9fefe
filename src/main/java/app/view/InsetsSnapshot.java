package app.view;

import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

/** The window insets a view was given, as InsetsListener hands them to its callback. */
public final class InsetsSnapshot {
    private final WindowInsets insets;

    private InsetsSnapshot(WindowInsets insets) {
        this.insets = insets;
    }

    /** The insets that view was given. */
    public static InsetsSnapshot wrap(WindowInsets insets, View view) {
        return new InsetsSnapshot(Objects.requireNonNull(insets));
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof InsetsSnapshot && insets.equals(((InsetsSnapshot) other).insets);
    }

    @Override
    public int hashCode() {
        return insets.hashCode();
    }
}
