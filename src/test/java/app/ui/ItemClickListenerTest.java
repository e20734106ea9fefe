/*
 * Tests two item-click paths. One is a dropdown popup that selects the item in its owner list,
 * performs the owner's click and closes. The other is a dialog's list listener that calls the item
 * callback and then closes the dialog unless told to stay open.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import app.widget.DropdownPopup;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemClickListenerTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> clicks = new ArrayList<>();

    @Test
    public void dropdownItemSelectsPerformsTheClickAndDismisses() {
        ListView owner = new ListView(activity);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, List.of("a", "b", "c"));
        owner.setAdapter(adapter);
        activity.setContentView(owner);
        // Records position, id and the owner's selected position at click time, so one string
        // shows the selection was set before the click.
        owner.setOnItemClickListener((parent, view, position, id) -> clicks.add(position + ":" + id + ":" + owner.getSelectedItemPosition()));
        DropdownPopup popup = new DropdownPopup(activity, owner);
        popup.setAdapter(adapter);
        popup.show();
        assertTrue(popup.isShowing());
        popup.performItemClick(2);
        // ArrayAdapter ids equal positions, so item 2 gives 2:2:2.
        assertEquals(List.of("2:2:2"), clicks);
        assertFalse(popup.isShowing());
    }

    @Test
    public void dialogListItemCallsTheListenerThenCloses() {
        ClosableDialog dialog = new ClosableDialog(activity);
        DialogParams params = new DialogParams();
        params.itemClickListener = (d, which) -> clicks.add((d == dialog) + ":" + which + ":" + dialog.isShowing());
        ItemClickListener listener = new ItemClickListener(params, 0, new AlertController(dialog));
        dialog.show();
        params.keepOpenOnItemClick = true;
        // With keepOpenOnItemClick set, the callback runs and the dialog stays open. With it
        // cleared, the callback still sees the dialog showing, so dismissal follows the call.
        listener.onItemClick(null, null, 1, 1);
        assertTrue(dialog.isShowing());
        params.keepOpenOnItemClick = false;
        listener.onItemClick(null, null, 2, 2);
        assertEquals(List.of("true:1:true", "true:2:true"), clicks);
        assertFalse(dialog.isShowing());
    }
}
