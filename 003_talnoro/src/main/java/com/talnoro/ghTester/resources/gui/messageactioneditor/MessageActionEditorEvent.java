/*
 * Event carrying one of four integer change kinds. The kind is fixed at construction and stays
 * MISC_CHANGE (-1) only when that value is passed.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import java.util.EventObject;

public class MessageActionEditorEvent extends EventObject {
	public static final int MISC_CHANGE = -1;
	public static final int TRANSPORT_CHANGE = 0;
	public static final int FORMATTER_CHANGE = 1;
	public static final int MESSAGE_CHANGE = 2;

	private int m_type = MISC_CHANGE;

	public MessageActionEditorEvent(final int type, final MessageActionEditor source)
	{
		super(source);
		m_type = type;
	}

	public int getType()
	{
		return m_type;
	}
}
