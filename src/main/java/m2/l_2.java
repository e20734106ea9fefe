package m2;

import android.graphics.Typeface;

/** Null checks of compiled Kotlin code, and the callback of a loaded font. */
public abstract class l_2 {
    public abstract void Z0(Typeface typeface);
}
