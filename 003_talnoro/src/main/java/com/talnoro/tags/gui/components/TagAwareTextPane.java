package com.talnoro.tags.gui.components;

import com.talnoro.swing.ui.GHTextPane;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;

import javax.swing.JPopupMenu;

/** A multi-line text pane whose right-click menu inserts tag references at the caret. */
public class TagAwareTextPane extends GHTextPane {

	private static final long serialVersionUID = 1L;

	protected TagDataStore m_tagDataStore;
	private TagAwareTextPaneListener m_listener;

	public TagAwareTextPane(final TagDataStore tagDataStore) {
		m_tagDataStore = tagDataStore;
		TagAwareTextField.installPopup(this, () -> createRightClickMenu());
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public void setTagDataStore(final TagDataStore tagDataStore) {
		m_tagDataStore = tagDataStore;
	}

	public void setListener(final TagAwareTextPaneListener listener) {
		m_listener = listener;
	}

	protected TagMenu createTagMenu(final TagDataStore tagDataStore, final String defaultTagValue) {
		return new TagMenu(tagDataStore, defaultTagValue);
	}

	public JPopupMenu createRightClickMenu() {
		return TagAwareTextField.createMenu(this, isEditable() ? createTagMenu(m_tagDataStore, getSelectedText()) : null, m_listener);
	}

	/** Inserts a reference to the tag at the caret, replacing the selection, and tells the listener. */
	public void insertTag(final String tagName) {
		insertText(TagUtils.asTagReference(tagName));
		fireEvent();
	}

	/** Tells the listener that a tag reference was inserted. */
	protected void fireEvent() {
		if (m_listener != null) {
			m_listener.tagInserted();
		}
	}

	/** Inserts text at the caret, replacing the selection. */
	public void insertText(final String text) {
		TagAwareTextField.insert(this, text);
	}
}
