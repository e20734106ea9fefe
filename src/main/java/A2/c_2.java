package A2;

import java.util.LinkedHashMap;
import java.util.Map;

/** An ordered map built from r2.c_2 pairs. */
public final class c_2 {
    private c_2() {
    }

    public static Map<String, Object> s1(r2.c_2... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (r2.c_2 pair : pairs) {
            map.put((String) pair.d, pair.e);
        }
        return map;
    }
}
