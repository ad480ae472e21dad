/*
 * Holds the four display traits of a tag kind, fixed at construction and returned unchanged by the
 * getters.
 */
package com.talnoro.tags;

import javax.swing.Icon;

public class DefaultTagDescriptor implements TagDescriptor {

	private final String m_name;
	private final Icon m_icon;
	private final int m_priority;
	private final boolean m_editable;

	/**
	 * No argument is checked, so a null name or icon is stored and later returned as null.
	 */
	public DefaultTagDescriptor(final String name, final Icon icon, final int priority, final boolean editable) {
		m_name = name;
		m_icon = icon;
		m_priority = priority;
		m_editable = editable;
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public Icon getIcon() {
		return m_icon;
	}

	@Override
	public int getPriority() {
		return m_priority;
	}

	@Override
	public boolean isEditable() {
		return m_editable;
	}
}
