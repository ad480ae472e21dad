package com.talnoro.a3.a3utils.fieldexpander.api;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * Edits the properties of a field expander.
 */
public interface IFieldExpanderPropertiesEditor {

	FieldExpanderProperties getFieldExpanderProperties();

	void setFieldExpanderProperties(FieldExpanderProperties properties);

	/** Tells the listener, or nobody for null, each time the user changes the properties. */
	void setChangeListener(ChangeListener listener);

	/** @return the title of the dialog that shows the editor */
	String getTitle();

	/** @return the editor's component, or null when it shows none */
	JComponent getComponent();
}
