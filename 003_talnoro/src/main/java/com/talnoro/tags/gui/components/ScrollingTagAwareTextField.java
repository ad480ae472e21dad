/*
 * Wraps one text component in a scroll pane inside a border-layout panel, and passes text,
 * document, editability, enablement and tooltip calls straight to that inner component. The panel
 * is what gets laid out, through asComponent, while getTextComponent gives the inner component for
 * listeners and colours. A JTextField gets no vertical scrollbar and hands its border to the
 * scroll pane; other text components scroll both ways.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GHTextComponent;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A tag-aware text field (or pane) in a scroll pane, so that long values with tag references
 * scroll sideways instead of being cut off.
 */
public class ScrollingTagAwareTextField extends javax.swing.JPanel implements GHTextComponent {

	private static final long serialVersionUID = 1L;

	private final JTextComponent m_text;

	public ScrollingTagAwareTextField(final TagDataStore tagDataStore) {
		this(new TagAwareTextField(tagDataStore));
	}

	public ScrollingTagAwareTextField(final JTextComponent text) {
		super(new BorderLayout());
		m_text = text;
		final boolean singleLine = text instanceof JTextField;
		final JScrollPane scroll = new JScrollPane(text,
				singleLine ? ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER : ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		if (singleLine) {
			// Moving the field's border to the scroll pane and clearing the field's own keeps one
			// border around the pair, so it looks like a plain field.
			scroll.setBorder(((JTextField) text).getBorder());
			text.setBorder(null);
		}
		add(scroll, BorderLayout.CENTER);
	}

	@Override
	public JComponent asComponent() {
		return this;
	}

	@Override
	public JTextComponent getTextComponent() {
		return m_text;
	}

	/** The store of the inner field's tag menu, or null where the inner field has none. */
	public TagDataStore getTagDataStore() {
		if (m_text instanceof TagAwareTextField) {
			return ((TagAwareTextField) m_text).getTagDataStore();
		}
		if (m_text instanceof TagAwareTextPane) {
			return ((TagAwareTextPane) m_text).getTagDataStore();
		}
		return null;
	}

	@Override
	public String getText() {
		return m_text.getText();
	}

	@Override
	public void setText(final String text) {
		m_text.setText(text);
	}

	@Override
	public Document getDocument() {
		return m_text.getDocument();
	}

	public void setEditable(final boolean editable) {
		m_text.setEditable(editable);
	}

	public boolean isEditable() {
		return m_text.isEditable();
	}

	public void setColumns(final int columns) {
		// Columns only size a JTextField; for any other inner component the call does nothing.
		if (m_text instanceof JTextField) {
			((JTextField) m_text).setColumns(columns);
		}
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		// Disabling a panel leaves its children enabled, so the inner component is set as well.
		m_text.setEnabled(enabled);
	}

	@Override
	public void setToolTipText(final String text) {
		super.setToolTipText(text);
		m_text.setToolTipText(text);
	}
}
