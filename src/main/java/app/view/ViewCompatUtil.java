package app.view;

import android.view.View;

public final class ViewCompatUtil {
    private ViewCompatUtil() {
    }

    /** Asks for a new insets pass for the view. */
    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }
}
