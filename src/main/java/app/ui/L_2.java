package app.ui;

/** A system bar style: a is the light scrim colour, b the dark scrim colour, c the night mode (0 follows the system). */
public final class L_2 {
    public final int a;
    public final int b;
    public final int c;

    public L_2(int a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
