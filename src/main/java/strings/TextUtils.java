package strings;

import kotlin.text.StringsKt;

/** Trims white space from both ends. */
public final class TextUtils {
    private TextUtils() {
    }

    public static CharSequence trim(String text) {
        return StringsKt.trim(text);
    }
}
