package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModelColumns;

/**
 * A named set of the columns that a message tree shows. showEverything asks for the advanced
 * columns as well.
 */
public abstract class MessageTreeView {

	private final String m_name;

	protected MessageTreeView(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	public abstract MessageModelColumns[] getColumns(boolean showEverything);

	@Override
	public String toString() {
		return m_name;
	}
}
