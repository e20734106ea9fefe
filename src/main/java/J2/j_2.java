package J2;

import kotlin.text.StringsKt;

/** Text tests: blankness and prefixes. */
public final class j_2 {
    private j_2() {
    }

    public static boolean J1(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static boolean T1(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
