/*
 * Script bindings backed by a tag data store, with two reserved names: "tags" returns these
 * bindings and "dm" returns a prefixed view over them. For containsKey and get, the reserved names
 * hide any tags with the same name.
 */
package com.talnoro.ghTester.runtime.actions.script;

import com.talnoro.tags.TagDataStore;

import java.util.HashMap;
import java.util.Map;

import javax.script.Bindings;

public class ScriptBindings extends TagDataStoreAdapter implements Bindings {
    private final Map<String, Map<String, Object>> m_mapBindings = new HashMap<String, Map<String, Object>>();

    public ScriptBindings(final TagDataStore tagDataStore) {
        super(tagDataStore);
        m_mapBindings.put("tags", this);
        // The view wraps this object, so a read of "dm" key "x" reaches the store as
        // "DATAMODEL/x".
        m_mapBindings.put("dm", new MapKeyDecorator(this));
    }

    @Override
    public boolean containsKey(final Object key) {
        if (m_mapBindings.containsKey(key)) {
            return true;
        } else {
            return super.containsKey(key);
        }
    }

    @Override
    public Object get(final Object key) {
        if (m_mapBindings.containsKey(key)) {
            return m_mapBindings.get(key);
        } else {
            return super.get(key);
        }
    }

}
