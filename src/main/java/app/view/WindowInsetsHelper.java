package app.view;

import android.view.View;
import android.view.WindowInsets;

/** Before API 30, insets reach a view's insets animation callbacks here first; no view of this app has one, so there is nothing to do. */
public final class WindowInsetsHelper {
    private WindowInsetsHelper() {
    }

    public static void prepareLegacyInsets(WindowInsets insets, View view) {
    }
}
