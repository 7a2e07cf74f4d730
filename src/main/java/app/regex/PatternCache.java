/*
 * Caches compiled regex patterns by their source string in a synchronized LRU map of at most 100
 * entries, compiling on a miss and storing the result.
 */
package app.regex;

import java.util.regex.Pattern;

public final class PatternCache {

    public static final class BoundedPatternCache<K, V> {
        public final int maxSize;
        public final LruMap lruMap;

        public BoundedPatternCache() {
            this.maxSize = 100;
            // 134 times the 0.75 load factor is about 100, matching maxSize.
            this.lruMap = new LruMap(this, 134);
        }

        public final synchronized void put(Object key, Pattern value) {
            lruMap.put(key, value);
        }
    }

    public final BoundedPatternCache<String, Pattern> cache;

    public PatternCache() {
        cache = new BoundedPatternCache();
    }

    public final Pattern getPattern(final String regexPattern) {
        BoundedPatternCache lock = cache;
        Pattern cached;
        synchronized (lock) {
            cached = (Pattern) lock.lruMap.get(regexPattern);
        }
        Pattern returnValue = cached;
        // Lookup and insert take the lock separately, so concurrent misses on one string can each
        // compile it; each caller gets its own result and the last put is kept.
        if (cached == null) {
            // An invalid regex throws PatternSyntaxException here and nothing is cached.
            returnValue = Pattern.compile(regexPattern);
            cache.put(regexPattern, returnValue);
        }

        return returnValue;
    }
}
