/*
 * Holds the fully transparent color that bar stylers use for see-through bars.
 */
package app.ui;

import android.graphics.Color;

public abstract class SystemBarScrims {
    public static final int transparent = Color.TRANSPARENT;
}
