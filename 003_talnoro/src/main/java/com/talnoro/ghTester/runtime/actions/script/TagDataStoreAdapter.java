/*
 * Presents a tag data store as a map from tag name to value, so script code can read and write
 * tags by name. Lookups and writes go straight to the store rather than to a copy. Each entrySet
 * call builds a fresh set of entries, and each entry reads its tag's value only when asked and
 * writes back through the store by name.
 */
package com.talnoro.ghTester.runtime.actions.script;

import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagNotFoundException;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TagDataStoreAdapter extends AbstractMap<String, Object> {

    private final TagDataStore m_tagDataStore;

    public TagDataStoreAdapter(TagDataStore tagDataStore) {
        m_tagDataStore = tagDataStore;
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        Set<Entry<String, Object>> entries = new HashSet<>();
        // Walks the store by position from 0 to size, fetching each tag through
        // TagDataStores.getTagAtIndex.
        for (int t=0; t < m_tagDataStore.size(); t++)
        {
            Tag tag = TagDataStores.getTagAtIndex(m_tagDataStore, t);
            final String key = tag.getName();
            Entry<String, Object> entry = new Map.Entry<String, Object>() {

                @Override
                public String getKey() {
                    return key;
                }

                @Override
                public Object getValue() {
                    // The value is read when getValue is called, not when the entry is built, so
                    // an entry held by a caller shows later changes to the tag.
                    return tag.getValue();
                }

                @Override
                public Object setValue(Object value) {
                    m_tagDataStore.setValue(getKey(), value);
                    return null;
                }
            };
            entries.add(entry );
        }

        return entries;
    }

    @Override
    public boolean containsKey(Object key) {
        // Only String keys can name a tag; any other key type is reported as absent.
        if (key instanceof String) {
            return m_tagDataStore.contains((String)key);
        }

        return false;
    }

    @Override
    public Object get(Object key) {
        // A missing name raises TagNotFoundException instead of returning null, so script code
        // cannot tell a missing tag from a null value by reading it.
        if (key != null && containsKey(key)) {
            return m_tagDataStore.getValue((String)key);
        }
        else {
            throw new TagNotFoundException(key.toString());
        }
    }

    @Override
    public Object put(String key, Object value) {
        m_tagDataStore.setValue(key, value);
        return null;
    }
}
