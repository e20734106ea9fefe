package recycler;

import android.view.View;

/** A list item's view, whose bounds ViewBounds reads. */
public class ViewBoundsSource {
    public final View view;

    public ViewBoundsSource(View view) {
        this.view = view;
    }
}
