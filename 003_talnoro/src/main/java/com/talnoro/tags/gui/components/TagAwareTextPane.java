package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;

import javax.swing.JPopupMenu;
import javax.swing.JTextPane;

/** A multi-line text pane whose right-click menu inserts tag references at the caret. */
public class TagAwareTextPane extends JTextPane {

	private static final long serialVersionUID = 1L;

	private TagDataStore m_tagDataStore;
	private TagAwareTextPaneListener m_listener;
	private boolean m_wordWrap = true;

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

	/** Inserts text at the caret, replacing the selection. */
	public void insertText(final String text) {
		TagAwareTextField.insert(this, text);
	}

	/** With word wrap off, long lines scroll sideways instead of wrapping. */
	public void setWordWrap(final boolean wordWrap) {
		m_wordWrap = wordWrap;
		revalidate();
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		if (m_wordWrap) {
			return super.getScrollableTracksViewportWidth();
		}
		return getParent() == null || getUI().getPreferredSize(this).width <= getParent().getSize().width;
	}
}
