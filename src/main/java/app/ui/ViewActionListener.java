/*
 * Handles clicks for several widgets from one class, with type choosing how target is cast and
 * what the click does. The cases cover dialog buttons, collapsing a toolbar's expanded item,
 * swapping a calendar's selector mode, clearing text, opening or closing a dropdown, and showing
 * or masking a password. Type 2 has no case of its own, so like any unlisted value it takes the
 * password path.
 */
package app.ui;

import android.os.Message;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.menu.MenuEntry;
import app.textfield.ClearTextIconDelegate;
import app.textfield.DropdownIconDelegate;
import app.textfield.PasswordToggleDelegate;
import app.widget.ExpandedViewPresenter;

import com.google.android.material.textfield.TextInputLayout;

public final class ViewActionListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public ViewActionListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Message obtain;
        switch (type) {
            case 0:
                AlertController controller = (AlertController) target;
                Message message = null;
                // The clicked view is matched against the three buttons, and a copy of the
                // matching stored message is sent, so the stored one stays reusable for later
                // clicks.
                if (view != controller.positiveButton || (obtain = controller.positiveMessage) == null) {
                    if (view == controller.negativeButton && (obtain = controller.negativeMessage) != null) {
                        message = Message.obtain(obtain);
                    } else if (view == controller.neutralButton && (obtain = controller.neutralMessage) != null) {
                        message = Message.obtain(obtain);
                    }
                } else {
                    message = Message.obtain(obtain);
                }
                if (message != null) {
                    message.sendToTarget();
                }
                // Posted after every button click, even when no message was stored; code 1 with
                // the dialog in obj matches the dismiss case of the dialog-mode DownloadHandler.
                controller.handler.obtainMessage(1, controller.dialog).sendToTarget();
                return;
            case 1:
                ExpandedViewPresenter presenter = ((Toolbar) target).expandedViewPresenter;
                // A missing presenter or no expanded item makes the click a no-op.
                MenuEntry expandedItem = presenter == null ? null : presenter.expandedItem;
                if (expandedItem != null) {
                    expandedItem.collapseActionView();
                    return;
                }
                return;
            case 3:
                com.google.android.material.datepicker.MaterialCalendar picker = (com.google.android.material.datepicker.MaterialCalendar) target;
                int selectorMode = picker.selectorMode;
                // Modes 1 and 2 swap on each click; any other mode is left as it is.
                if (selectorMode == 2) {
                    picker.setSelectorMode(1);
                    return;
                } else if (selectorMode == 1) {
                    picker.setSelectorMode(2);
                    return;
                } else {
                    return;
                }
            case 4:
                ClearTextIconDelegate clearDelegate = (ClearTextIconDelegate) target;
                // The editable is cleared in place rather than replaced, and the end icon tint is
                // applied again afterwards.
                Editable text = clearDelegate.textInputLayout.getEditText().getText();
                if (text != null) {
                    text.clear();
                }
                TextInputLayout textInputLayout = clearDelegate.textInputLayout;
                textInputLayout.applyIconTint(textInputLayout.endIconView, textInputLayout.endIconTintList);
                return;
            case 5:
                DropdownIconDelegate dropdownDelegate = (DropdownIconDelegate) target;
                // Opening or closing is left to the static helper, which receives the layout's
                // edit text cast to AutoCompleteTextView.
                DropdownIconDelegate.toggleDropdown(dropdownDelegate, (AutoCompleteTextView) dropdownDelegate.textInputLayout.getEditText());
                return;
            default:
                PasswordToggleDelegate passwordDelegate = (PasswordToggleDelegate) target;
                EditText editText = passwordDelegate.textInputLayout.getEditText();
                if (editText != null) {
                    // The cursor end is saved before the transformation changes and put back
                    // afterwards, but only when non-negative, since getSelectionEnd gives -1 when
                    // there is no selection.
                    int selectionEnd = editText.getSelectionEnd();
                    // Hidden text is shown by removing the transformation; visible text is masked
                    // again with the shared PasswordTransformationMethod instance.
                    if (PasswordToggleDelegate.isPasswordHidden(passwordDelegate)) {
                        editText.setTransformationMethod(null);
                    } else {
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        editText.setSelection(selectionEnd);
                    }
                    TextInputLayout textInputLayout2 = passwordDelegate.textInputLayout;
                    textInputLayout2.applyIconTint(textInputLayout2.endIconView, textInputLayout2.endIconTintList);
                    return;
                }
                return;
        }
    }
}
