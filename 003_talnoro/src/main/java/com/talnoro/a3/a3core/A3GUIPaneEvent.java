package com.talnoro.a3.a3core;

import java.util.EventObject;

/**
 * What an {@link A3GUIPane} tells its listeners: its contents changed, or a message type was
 * selected (the argument is the {@link com.talnoro.a3.messagetype.MessageType}).
 */
public class A3GUIPaneEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public static final int CONTENTS_CHANGED = 2;
	public static final int MESSAGE_TYPE_SELECTED = 3;

	private final int m_id;
	private final transient Object m_arg;

	public A3GUIPaneEvent(final A3GUIPane source, final int id, final Object arg) {
		super(source);
		m_id = id;
		m_arg = arg;
	}

	public int getId() {
		return m_id;
	}

	public Object getArg() {
		return m_arg;
	}
}
