/*
 * Records the left and top positions, relative to the parent, of the view held by a
 * ViewBoundsSource.
 */
package app.view;

import recycler.ViewBoundsSource;

import android.view.View;

public final class ViewBounds {
    public int left;
    public int top;

    public void captureBounds(ViewBoundsSource source) {
        View view = source.view;
        this.left = view.getLeft();
        this.top = view.getTop();
    }
}
