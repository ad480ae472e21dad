package com.talnoro.tags;

import com.talnoro.fieldactions.FieldActionGroup;

/** One named value in a tag data store. */
public interface Tag {

	String getName();

	TagType getType();

	TagDescriptor getDescriptor();

	TagFactory getFactory();

	String getDescription();

	void setDescription(String description);

	Object getValue();

	void setValue(Object value);

	Object getDefaultValue();

	/** Sets the default value, and the current value with it. */
	void setDefaultValue(Object value);

	/** The field actions applied to the value when the tag is stored; may be null. */
	FieldActionGroup getActionGroup();

	void setActionGroup(FieldActionGroup actionGroup);

	/** Sets the value back to the default value. */
	void reset();

	/** System tags are read only. */
	default boolean isMutable() {
		return getType() != TagType.SYSTEM;
	}
}
