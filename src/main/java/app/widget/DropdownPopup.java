package app.widget;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import app.ui.ItemClickListener;

/** The popup list of a dropdown; a click on an item selects it in ownerView. */
public class DropdownPopup extends ListPopupWindow {
    public final AdapterView ownerView;
    public ListAdapter adapter;

    public DropdownPopup(Context context, AdapterView ownerView) {
        super(context);
        this.ownerView = ownerView;
        setAnchorView(ownerView);
        setOnItemClickListener(new ItemClickListener(this, 1, null));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }
}
