package maps;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import pairs.KeyValuePair;

/** Ordered maps built from pairs, for channel events and results. */
public final class MapBuilder {
    private MapBuilder() {
    }

    public static Map<Object, Object> mapOf(Pair<?, ?>... pairs) {
        return MapsKt.mapOf((Pair<Object, Object>[]) pairs);
    }

    public static Map<String, Object> mapOf(KeyValuePair... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (KeyValuePair pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }
}
