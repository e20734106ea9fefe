package app.widget;

import app.menu.MenuEntry;

/** The toolbar's menu item whose action view is expanded, if any. */
public class ExpandedViewPresenter {
    public MenuEntry expandedItem;
}
