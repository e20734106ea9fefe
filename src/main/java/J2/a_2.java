package J2;

import java.nio.charset.Charset;
import kotlin.text.Charsets;

/** The UTF-8 charset. */
public final class a_2 {
    public static final Charset a = Charsets.UTF_8;

    private a_2() {
    }
}
