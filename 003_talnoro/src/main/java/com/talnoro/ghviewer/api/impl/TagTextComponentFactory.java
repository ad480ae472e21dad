/*
 * Builds every text field through the project's tag support. The integer field is such a field
 * whose document is replaced by a numeric document limited to whole numbers.
 */
package com.talnoro.ghviewer.api.impl;

import com.talnoro.ghviewer.api.gui.ITextComponentFactory;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.NumericDocument;

/**
 * Text fields that take tags of the project.
 */
public class TagTextComponentFactory implements ITextComponentFactory {

	private final TagSupport m_tagSupport;

	public TagTextComponentFactory(TagSupport tagSupport) {
		m_tagSupport = tagSupport;
	}

	@Override
	public GHTextComponent createTextField() {
		return m_tagSupport.createTagAwareTextField();
	}

	@Override
	public GHTextComponent createIntegerTextField() {
		GHTextComponent field = createTextField();
		field.getTextComponent().setDocument(new NumericDocument(NumericDocument.INTEGER, true));
		return field;
	}
}
