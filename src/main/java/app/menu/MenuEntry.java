package app.menu;

/** A menu item that can collapse its expanded action view. */
public interface MenuEntry {
    boolean collapseActionView();
}
