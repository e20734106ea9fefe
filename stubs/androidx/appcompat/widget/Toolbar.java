// Stand-in for androidx.appcompat's Toolbar as ViewActionListener uses it: expandedViewPresenter is the presenter of
// the menu item whose action view is expanded (the collapse button collapses it).
package androidx.appcompat.widget;

import android.content.Context;

import app.widget.ExpandedViewPresenter;

public class Toolbar extends android.widget.Toolbar {
    public ExpandedViewPresenter expandedViewPresenter;

    public Toolbar(Context context) {
        super(context);
    }
}
