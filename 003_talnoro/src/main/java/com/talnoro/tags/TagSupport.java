/*
 * Holds one tag data store and passes it to every field created here, so all inputs made through
 * the same instance offer the same tags. The number variants differ only in which
 * ScrollingTagAwareTextFields factory they call.
 */
package com.talnoro.tags;

import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextFields;
import com.talnoro.tags.gui.components.TagAwareTextPane;

/** Makes the tag-aware input fields of an editor, all offering the tags of one store. */
public class TagSupport {

	/**
	 * Set once by the constructor and stored as given, with no null check. Every field created
	 * afterwards shares it.
	 */
	private final TagDataStore m_tagDataStore;

	public TagSupport(final TagDataStore tagDataStore) {
		m_tagDataStore = tagDataStore;
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public ScrollingTagAwareTextField createTagAwareTextField() {
		return ScrollingTagAwareTextFields.createTextField(m_tagDataStore);
	}

	public ScrollingTagAwareTextField createTagAwareIntegerTextField() {
		return ScrollingTagAwareTextFields.createIntegerTextField(m_tagDataStore);
	}

	public ScrollingTagAwareTextField createTagAwareDoubleTextField() {
		return ScrollingTagAwareTextFields.createDoubleTextField(m_tagDataStore);
	}

	public ScrollingTagAwareTextField createTagAwareShortTextField() {
		return ScrollingTagAwareTextFields.createShortTextField(m_tagDataStore);
	}

	public ScrollingTagAwareTextField createTagAwareUnsignedShortTextField() {
		return ScrollingTagAwareTextFields.createUnsignedShortTextField(m_tagDataStore);
	}

	/**
	 * Unlike the other factories, this one builds the pane directly instead of going through
	 * ScrollingTagAwareTextFields.
	 */
	public TagAwareTextPane createTagAwareTextArea() {
		return new TagAwareTextPane(m_tagDataStore);
	}
}
