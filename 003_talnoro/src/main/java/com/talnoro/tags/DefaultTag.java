/*
 * Keeps the name and factory fixed from construction and asks the factory for the type and
 * descriptor on each call. The value and the default are separate: setDefaultValue sets both,
 * setValue only the value, and reset copies the default back. Example: setDefaultValue(1),
 * setValue(2), reset() leaves the value at 1, while setDefaultValue(3) afterwards makes both 3.
 */
package com.talnoro.tags;

import com.talnoro.fieldactions.FieldActionGroup;

/**
 * A tag holding a value and a default value. A new tag, and a tag that is reset, takes its
 * default value.
 */
public class DefaultTag implements Tag {

	private final String m_name;
	private final TagFactory m_factory;
	private String m_description;
	private Object m_value;
	private Object m_defaultValue;
	private FieldActionGroup m_actionGroup;

	public DefaultTag(final String name, final TagFactory factory) {
		m_name = name;
		// getType and getDescriptor call this factory, so it must not be null.
		m_factory = factory;
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public TagType getType() {
		return m_factory.getType();
	}

	@Override
	public TagDescriptor getDescriptor() {
		return m_factory.getDescriptor();
	}

	@Override
	public TagFactory getFactory() {
		return m_factory;
	}

	@Override
	public String getDescription() {
		return m_description;
	}

	@Override
	public void setDescription(final String description) {
		m_description = description;
	}

	@Override
	public Object getValue() {
		return m_value;
	}

	@Override
	public void setValue(final Object value) {
		m_value = value;
	}

	@Override
	public Object getDefaultValue() {
		return m_defaultValue;
	}

	@Override
	public void setDefaultValue(final Object value) {
		m_defaultValue = value;
		// The value follows the new default, so setting a default also discards any value set
		// before.
		m_value = value;
	}

	@Override
	public FieldActionGroup getActionGroup() {
		return m_actionGroup;
	}

	@Override
	public void setActionGroup(final FieldActionGroup actionGroup) {
		m_actionGroup = actionGroup;
	}

	@Override
	public void reset() {
		m_value = m_defaultValue;
	}

	@Override
	public String toString() {
		// Shows the current value, not the default.
		return m_name + "=" + m_value; //$NON-NLS-1$
	}
}
