/*
 * Robolectric tests for two view helpers. The first checks that InsetsListener passes the view and
 * the wrapped incoming insets to its callback, returns the callback's own WindowInsets unchanged,
 * and keeps a wrapped copy of the incoming insets in lastInsets. The second checks that ViewBounds
 * reads left and top from a laid-out view through recycler.ViewBoundsSource.
 */
package app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InsetsListenerTest {
    /**
     * Only the top system window inset is set, so insets(9) and insets(24) compare unequal and
     * cannot be mixed up.
     */
    static WindowInsets insets(int top) {
        return new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, top, 0, 0)).build();
    }

    @Test
    public void handsWrappedInsetsToTheCallbackAndReturnsItsResult() {
        View view = new View(RuntimeEnvironment.getApplication());
        WindowInsets result = insets(9);
        List<WindowInsets> seen = new ArrayList<>();
        InsetsListener listener = new InsetsListener(view, (v, in) -> {
            assertSame(view, v);
            seen.add(in.toWindowInsets());
            return InsetsSnapshot.wrap(result, v);
        });
        WindowInsets given = insets(24);
        // assertSame requires the very object the callback wrapped. Neither the given insets nor
        // an equal copy would pass.
        assertSame(result, listener.onApplyWindowInsets(view, given));
        assertEquals(given, seen.get(0));
        // Compares by equals, so two wraps of the same insets and view must be equal even though
        // each wrap builds a new snapshot.
        assertEquals(InsetsSnapshot.wrap(given, view), listener.lastInsets);
    }

    @Test
    public void viewBoundsCopiesLeftAndTop() {
        View view = new View(RuntimeEnvironment.getApplication());
        // layout(5, 7, 40, 60) sets left 5, top 7, right 40 and bottom 60; only the first two are
        // checked.
        view.layout(5, 7, 40, 60);
        ViewBounds bounds = new ViewBounds();
        bounds.captureBounds(new recycler.ViewBoundsSource(view));
        assertEquals(5, bounds.left);
        assertEquals(7, bounds.top);
    }
}
