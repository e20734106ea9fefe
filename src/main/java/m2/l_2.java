package m2;

import android.graphics.Typeface;

/** Null checks of compiled Kotlin code, and the callback of a loaded font. */
public abstract class l_2 {
    public abstract void Z0(Typeface typeface);

    public static void o(Object value, String name) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name);
    }

    public static void l(Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(value);
    }

    public static void n(Object value, String expression) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
