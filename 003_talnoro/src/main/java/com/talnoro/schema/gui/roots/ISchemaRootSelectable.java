package com.talnoro.schema.gui.roots;

import com.talnoro.schema.SchemaProperties;

import javax.swing.JComponent;

/** Lets the user choose one of the roots of a schema, with a preview of its message. */
public interface ISchemaRootSelectable {

	JComponent getComponent();

	/** @return the ID of the chosen root, or null */
	String getSelectedRoot();

	void setSelectedRoot(String rootID);

	boolean isRootSelected();

	/** @return the properties that go with the chosen root */
	SchemaProperties getSchemaProperties();

	void setSchemaProperties(SchemaProperties properties);

	/** Shows the chosen root as chosen, and the preview of it, even when it did not change. */
	void forcePreferenceSelection();
}
