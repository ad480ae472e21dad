package com.talnoro.tags.gui.components;

import com.talnoro.a3.a3GUI.ComponentProvider;
import com.talnoro.tags.TagDataStore;

import javax.swing.text.JTextComponent;

/** Makes tag-aware text fields over one store for panels that build their own fields. */
public class TagComponentProvider implements ComponentProvider {

	private final TagDataStore m_store;

	public TagComponentProvider(final TagDataStore store) {
		m_store = store;
	}

	@Override
	public JTextComponent createJTextComponent() {
		return new TagAwareTextField(m_store);
	}
}
