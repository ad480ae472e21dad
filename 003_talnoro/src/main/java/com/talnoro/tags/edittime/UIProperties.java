package com.talnoro.tags.edittime;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

/** The texts and owner of the dialog that asks for tag values before a trial run. */
public class UIProperties {

	private final Component m_parent;
	private final String m_title;
	private final String m_okText;
	private final String m_description;

	public UIProperties(final Component parent, final String title, final String okText, final String description) {
		m_parent = parent;
		m_title = title;
		m_okText = okText;
		m_description = description;
	}

	/** The window that owns the dialog, or null. */
	public Window getWindow() {
		if (m_parent == null) {
			return null;
		}
		return m_parent instanceof Window ? (Window) m_parent : SwingUtilities.getWindowAncestor(m_parent);
	}

	public Component getParent() {
		return m_parent;
	}

	public String getTitle() {
		return m_title;
	}

	public String getOkText() {
		return m_okText;
	}

	public String getDescription() {
		return m_description;
	}
}
