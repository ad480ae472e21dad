package com.talnoro.a3.a3utils.fieldexpander.api;

import javax.swing.JComponent;

/**
 * Edits the properties of a field expander.
 */
public interface IFieldExpanderPropertiesEditor {

	FieldExpanderProperties getFieldExpanderProperties();

	void setFieldExpanderProperties(FieldExpanderProperties properties);

	/** @return the title of the dialog that shows the editor */
	String getTitle();

	/** @return the editor's component, or null when it shows none */
	JComponent getComponent();
}
