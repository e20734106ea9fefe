/*
 * Routes list item clicks either to a dialog's item listener or to a dropdown popup, with type
 * chosen at construction. Type 0 reads owner as dialog params and target as the alert controller;
 * any other type reads owner as the popup and ignores target.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.widget.DropdownPopup;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int type;
    public final Object owner;
    public final Object target;

    public ItemClickListener(Object owner, int type, Object target) {
        this.type = type;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (type) {
            case 0:
                DialogParams alertParams = (DialogParams) owner;
                alertParams.itemClickListener.onClick(((AlertController) target).dialog, position);
                // The listener always runs first with the dialog and the clicked position; the
                // dialog then closes unless keepOpenOnItemClick is set.
                if (!alertParams.keepOpenOnItemClick) {
                    ((AlertController) target).dialog.close();
                    return;
                }
                return;
            default:
                DropdownPopup popup = (DropdownPopup) owner;
                popup.ownerView.setSelection(position);
                AdapterView ownerView = popup.ownerView;
                // The selection moves first, and the click is forwarded with the adapter's id for
                // that position only when the owner view has a listener; the popup is dismissed
                // either way.
                if (ownerView.getOnItemClickListener() != null) {
                    ownerView.performItemClick(view, position, popup.adapter.getItemId(position));
                }
                popup.dismiss();
                return;
        }
    }
}
