package decor;

import android.view.View;

/** A helper of the given kind for a decor view; the stylers build one (kind 9) and keep no reference, so it holds nothing. */
public final class DecorViewHelper {
    public DecorViewHelper(View view, int kind) {
    }
}
