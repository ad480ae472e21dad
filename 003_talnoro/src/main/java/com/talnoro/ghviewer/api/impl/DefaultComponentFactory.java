package com.talnoro.ghviewer.api.impl;

import com.talnoro.ghviewer.api.gui.IComponentFactory;
import com.talnoro.ghviewer.api.gui.ITextComponentFactory;
import com.talnoro.tags.TagDataStore;

/**
 * The components of probe settings panels in a project: text fields from the given factory, over
 * the project's tags.
 */
public class DefaultComponentFactory implements IComponentFactory {

	private final TagDataStore m_tagDataStore;
	private final ITextComponentFactory m_textComponentFactory;

	public DefaultComponentFactory(TagDataStore tagDataStore, ITextComponentFactory textComponentFactory) {
		m_tagDataStore = tagDataStore;
		m_textComponentFactory = textComponentFactory;
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	@Override
	public ITextComponentFactory getTextComponentFactory() {
		return m_textComponentFactory;
	}
}
