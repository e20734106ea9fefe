/*
 * A callback that receives a view's wrapped insets and returns the insets to hand back.
 */
package app.view;

import android.view.View;

public interface InsetsCallback {
    InsetsSnapshot onApplyInsets(View v, InsetsSnapshot insets);
}
