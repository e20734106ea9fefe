package io.flutter.plugin.editing;

import java.util.Map;
import maps.MapBuilder;
import pairs.KeyValuePair;

/** A one-entry map from a key-value pair. */
public final class MapHelpers {
    private MapHelpers() {
    }

    public static Map<String, Object> singleEntryMap(KeyValuePair pair) {
        return MapBuilder.mapOf(pair);
    }
}
