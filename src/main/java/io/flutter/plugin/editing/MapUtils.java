package io.flutter.plugin.editing;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/** A one-entry map from a pair. */
public final class MapUtils {
    private MapUtils() {
    }

    public static Map<Object, Object> singletonMapOf(Pair<?, ?> pair) {
        return MapsKt.mapOf((Pair<Object, Object>) pair);
    }
}
