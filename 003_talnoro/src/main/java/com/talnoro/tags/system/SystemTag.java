/*
 * Presents a SystemVariable as a Tag of type SYSTEM: name, description, value and mutability are
 * read from the variable, and setValue writes to it. Setting the description, default value or
 * action group, and reset, have no effect, so the variable is the tag's only state.
 */
package com.talnoro.tags.system;

import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagConstants;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagFactory;
import com.talnoro.tags.TagType;

/** The tag of a system variable: reading it reads the variable, and writing it writes a mutable variable. */
public class SystemTag implements Tag, TagFactory {

	private final SystemVariable m_variable;

	public SystemTag(final SystemVariable variable) {
		m_variable = variable;
	}

	public SystemVariable getVariable() {
		return m_variable;
	}

	@Override
	public String getName() {
		return m_variable.getName();
	}

	@Override
	public TagType getType() {
		return TagType.SYSTEM;
	}

	@Override
	public TagDescriptor getDescriptor() {
		return TagConstants.SYSTEM_TAG_DESCRIPTOR;
	}

	/** A system tag is its own factory: copies share the variable. */
	@Override
	public TagFactory getFactory() {
		return this;
	}

	@Override
	public Tag createTag(final String name) {
		// Any name yields this same instance, so every tag the factory makes shares one variable.
		return this;
	}

	@Override
	public String getDescription() {
		return m_variable.getDescription();
	}

	@Override
	public void setDescription(final String description) {
	}

	@Override
	public Object getValue() {
		return m_variable.getValue();
	}

	@Override
	public void setValue(final Object value) {
		m_variable.setValue(value);
	}

	@Override
	public boolean isMutable() {
		return m_variable.isMutable();
	}

	@Override
	public Object getDefaultValue() {
		// The default value is the current value, read afresh from the variable on each call.
		return getValue();
	}

	@Override
	public void setDefaultValue(final Object value) {
	}

	@Override
	public FieldActionGroup getActionGroup() {
		// System tags carry no field actions.
		return null;
	}

	@Override
	public void setActionGroup(final FieldActionGroup actionGroup) {
	}

	@Override
	public void reset() {
	}
}
