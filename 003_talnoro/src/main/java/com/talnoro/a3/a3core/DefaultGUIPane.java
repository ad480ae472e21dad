package com.talnoro.a3.a3core;

import com.talnoro.tags.TagSupport;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The pane of a transport that has no header settings to edit: an empty editor.
 */
public class DefaultGUIPane extends A3GUIPane {

	private final JPanel m_panel = new JPanel();

	public DefaultGUIPane(final TagSupport tagSupport) {
		super(tagSupport);
	}

	@Override
	protected JComponent getEditorComponent() {
		return m_panel;
	}
}
