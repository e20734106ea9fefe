package app.ui;

import android.graphics.Typeface;

/** The callback of a loaded font. */
public abstract class FontCallback {
    public abstract void onFontRetrieved(Typeface typeface);
}
