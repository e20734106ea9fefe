package app.view;

/** Sets the system bar icons light (true) or dark, for the status bar and for the navigation bar. */
public abstract class WindowInsetsControllerBase {
    public abstract void setAppearanceLightStatusBars(boolean light);

    public abstract void setAppearanceLightNavigationBars(boolean light);
}
