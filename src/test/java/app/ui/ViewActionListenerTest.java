/*
 * Tests ViewActionListener, whose type number picks what a click does to its target. Type 0
 * dispatches an alert button's message, 1 collapses a toolbar's expanded item, 2 toggles password
 * masking, 3 switches a date picker's selector mode and 4 clears a text field. The shared layout
 * holds an EditText preset with text, and each click idles the main looper so posted messages run.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.widget.Toolbar;
import app.textfield.ClearTextIconDelegate;
import app.textfield.PasswordToggleDelegate;
import app.widget.ExpandedViewPresenter;
import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewActionListenerTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final TextInputLayout layout = new TextInputLayout(activity);
    final EditText field = new EditText(activity);

    {
        layout.addView(field);
        field.setText("secret");
    }

    /**
     * Idles the main looper after the click, so button messages sent through the handler are
     * handled before the assertions.
     */
    void click(int type, Object target, View view) {
        new ViewActionListener(type, target).onClick(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachButtonCallsItsListenerOnceAndDismisses() {
        ClosableDialog dialog = new ClosableDialog(activity);
        AlertController controller = new AlertController(dialog);
        controller.positiveButton = new View(activity);
        controller.negativeButton = new View(activity);
        controller.neutralButton = new View(activity);
        List<Integer> calls = new ArrayList<>();
        // Checks that each call comes from the dialog itself and records which button was pressed.
        DialogInterface.OnClickListener listener = (d, which) -> {
            assertSame(dialog, d);
            calls.add(which);
        };
        // Built from the controller's handler, as a dialog builds its button messages.
        controller.positiveMessage = controller.handler.obtainMessage(DialogInterface.BUTTON_POSITIVE, listener);
        controller.negativeMessage = controller.handler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, listener);
        controller.neutralMessage = controller.handler.obtainMessage(DialogInterface.BUTTON_NEUTRAL, listener);
        // The dialog is shown again before each press because every press dismisses it.
        for (View button : List.of(controller.positiveButton, controller.negativeButton, controller.neutralButton)) {
            dialog.show();
            click(0, controller, button);
            assertFalse(dialog.isShowing());
        }
        // The platform button constants give -1, -2 and -3 for positive, negative and neutral, one
        // call each.
        assertEquals(List.of(-1, -2, -3), calls);
    }

    @Test
    public void passwordToggleFlipsMaskingAndKeepsTheCursor() {
        field.setTransformationMethod(PasswordTransformationMethod.getInstance());
        field.setSelection(3);
        PasswordToggleDelegate delegate = new PasswordToggleDelegate(layout);
        // The first toggle removes the transformation and the second restores masking. The cursor
        // stays at 3 both times.
        click(2, delegate, null);
        assertNull(field.getTransformationMethod());
        assertEquals(3, field.getSelectionEnd());
        click(2, delegate, null);
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(3, field.getSelectionEnd());
    }

    @Test
    public void clearIconEmptiesTheField() {
        Editable text = field.getText();
        click(4, new ClearTextIconDelegate(layout), null);
        // The same Editable is emptied rather than replaced.
        assertSame(text, field.getText());
        assertEquals("", text.toString());
    }

    @Test
    public void datePickerToggleFlipsModesOneAndTwo() {
        MaterialCalendar picker = new MaterialCalendar();
        // Modes 1 and 2 swap on each click, while mode 0 is left as it is.
        click(3, picker, null);
        assertEquals(2, picker.selectorMode);
        click(3, picker, null);
        assertEquals(1, picker.selectorMode);
        picker.selectorMode = 0;
        click(3, picker, null);
        assertEquals(0, picker.selectorMode);
    }

    @Test
    public void toolbarCollapsesTheExpandedItem() {
        Toolbar toolbar = new Toolbar(activity);
        // With no expanded view presenter, the click does nothing and throws nothing. Once a
        // presenter holds an item, the click collapses that item.
        click(1, toolbar, null);
        List<String> collapsed = new ArrayList<>();
        toolbar.expandedViewPresenter = new ExpandedViewPresenter();
        toolbar.expandedViewPresenter.expandedItem = () -> collapsed.add("item");
        click(1, toolbar, null);
        assertEquals(List.of("item"), collapsed);
    }
}
