package J2;

import kotlin.text.StringsKt;

/** Parses a decimal int, or gives null. */
public final class h_2 {
    private h_2() {
    }

    public static Integer x1(String text) {
        return StringsKt.toIntOrNull(text);
    }
}
