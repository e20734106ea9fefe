package T0;

/** Sets the system bar icons light (true) or dark: o for the status bar, n for the navigation bar. */
public abstract class e_2 {
    public abstract void o(boolean light);

    public abstract void n(boolean light);
}
