package com.talnoro.schema;

/** A definition whose one repeated field is a row of another definition, such as a table. */
public class ArrayDefinition extends Definition {

	private String m_overridingTypeDisplayText;

	/** @return the text shown as the type instead of the ID, or null */
	public String getOverridingTypeDisplayText() {
		return m_overridingTypeDisplayText;
	}

	public void setOverridingTypeDisplayText(final String text) {
		m_overridingTypeDisplayText = text;
	}
}
