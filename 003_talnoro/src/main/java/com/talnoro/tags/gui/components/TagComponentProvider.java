package com.talnoro.tags.gui.components;

import com.talnoro.a3.a3GUI.ComponentProvider;
import com.talnoro.tags.TagDataStore;

import com.talnoro.utils.genericGUI.GHTextComponent;

/** Makes tag-aware text fields over one store for panels that build their own fields. */
public class TagComponentProvider implements ComponentProvider {

	private final TagDataStore m_store;

	public TagComponentProvider(final TagDataStore store) {
		m_store = store;
	}

	@Override
	public GHTextComponent createJTextComponent() {
		return new ScrollingTagAwareTextField(m_store);
	}
}
