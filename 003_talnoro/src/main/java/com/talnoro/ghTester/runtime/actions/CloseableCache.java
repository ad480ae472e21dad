package com.talnoro.ghTester.runtime.actions;

import com.google.common.io.Closeables;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A cache of {@link Closeable} objects.
 *
 * @param <K> the key
 * @param <V> the value
 */
final class CloseableCache<K, V extends Closeable> implements Closeable {

    /**
     * Every access is synchronized on this cache.
     */
    private final Map<K, V> entries = new HashMap<>(3);

    @Override
    public synchronized void close() throws IOException {
        for (V value : entries.values()) {
            // Closeables.close with swallow set to true logs and swallows an IOException, so one
            // failing entry does not stop the rest. Entries stay in the map after closing.
            Closeables.close(value, true);
        }
    }

    public synchronized V get(K key) {
        return entries.get(key);
    }

    public synchronized void put(K key, V value) {
        entries.put(key, value);
    }
}
