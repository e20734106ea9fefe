package app.ui;

import android.graphics.Color;

public abstract class SystemBarScrims {
    /**
     * 0 is the ARGB value for fully transparent.
     */
    public static final int transparent;

    static {
        transparent = 0;
        // These argb results are not stored, and only transparent is kept.
        Color.argb(230, 255, 255, 255);
        Color.argb(128, 27, 27, 27);
    }
}
