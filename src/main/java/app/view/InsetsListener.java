/*
 * Adapts the platform's insets listener to InsetsCallback. Each WindowInsets is wrapped in an
 * InsetsSnapshot, the last one is kept, and the callback's result is converted back. Below API 30
 * it also prepares legacy insets and requests another insets pass after any new insets.
 */
package app.view;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final InsetsCallback listener;
    public InsetsSnapshot lastInsets;
    public final View view;

    public InsetsListener(View view, InsetsCallback listener) {
        this.view = view;
        this.listener = listener;
        this.lastInsets = null;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        InsetsSnapshot wrap = InsetsSnapshot.wrap(insets, v);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.R) {
            WindowInsetsHelper.prepareLegacyInsets(insets, this.view);
            // For unchanged insets the callback still runs, but no new pass is requested, so a
            // repeat dispatch ends there.
            if (wrap.equals(this.lastInsets)) {
                return this.listener.onApplyInsets(v, wrap).toWindowInsets();
            }
        }
        this.lastInsets = wrap;
        InsetsSnapshot result = this.listener.onApplyInsets(v, wrap);
        if (sdkInt >= Build.VERSION_CODES.R) {
            return result.toWindowInsets();
        }
        // This is reached only below API 30, after new insets have been recorded.
        ViewCompatUtil.requestApplyInsets(v);
        return result.toWindowInsets();
    }
}
