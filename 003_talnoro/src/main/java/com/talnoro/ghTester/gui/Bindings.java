/*
 * Keeps bindings by key in insertion order and saves them to, or restores them from, a Config
 * tree.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Bindings {
	public static final String BINDINGS = "bindings"; //$NON-NLS-1$

	/**
	 * LinkedHashMap keeps insertion order, so iteration, populateMap and saved children follow it;
	 * putting an existing key replaces its binding but keeps its position.
	 */
	private final Map<String, Binding> m_bindings = new LinkedHashMap<String, Binding>();

	
	public void clearBindings() {
		m_bindings.clear();
	}
	
	/**
	 * Copies key and value pairs into the caller's map, overwriting entries with the same keys.
	 */
	public void populateMap(Map<String, String> map ) {
		for (Binding b : m_bindings.values()) {
			map.put(b.getKey(), b.getValue());
		}
	}
	
	public int size() {
		return m_bindings.size();
	}
	public void putBinding(Binding binding) {
		m_bindings.put(binding.getKey(), binding);
	}
	
	public void removeBinding(String key) {
		m_bindings.remove(key);
	}

	public Binding getBinding(String key) {
		return m_bindings.get(key);
	}

	/**
	 * Iterates the live values; getBindingView gives a read-only view instead.
	 */
	public Iterator<Binding> getBindings() {
		return m_bindings.values().iterator();
	}

	public Collection<Binding> getBindingView() {
		return Collections.unmodifiableCollection(m_bindings.values());
	}
	
	public Iterable<String> getBindingNames() {
		return m_bindings.keySet();
	}
	
	public void saveState(Config config) {
		config.setName(BINDINGS);
		for (Binding b : m_bindings.values()) {
			Config binding = config.createNew();
			b.saveState(binding);
			config.addChild(binding);
		}
	}
	
    /**
     * Replaces all current bindings; when restored children repeat a key, the later one wins.
     */
    public void restoreState(Config config) {
        m_bindings.clear();

        for (Config c : config.getChildren()) {
            Binding b = new Binding(c);
            // bindings without a key are skipped
            if (b.getKey().equals("")){ //$NON-NLS-1$
                continue;
            }
            putBinding(b);
        }
    }

	/**
	 * Exposes the live map, so subclass changes affect this object directly.
	 */
	protected Map<String, Binding> getBindingsMap() {
		return m_bindings;
	}
}
