/*
 * Access-ordered LinkedHashMap that drops its least recently used entry whenever an insertion
 * pushes its size past the owning cache's maxSize.
 */
package app.regex;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap extends LinkedHashMap<Object, Object> {
    public final PatternCache.BoundedPatternCache config;

    public LruMap(PatternCache.BoundedPatternCache config, int initialCapacity) {
        super(initialCapacity, 0.75f, true);
        this.config = config;
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
        // Checked after each put; with maxSize 100 the 101st distinct key evicts the eldest entry,
        // keeping the size at 100.
        return size() > config.maxSize;
    }
}
