/*
 * A Swing editor of named string values. It hands out its component, reports all values as a map,
 * sets one value by field ID and registers edit listeners.
 */
package com.ibm.rational.rit.spi.transport.preferences;

import java.util.Map;

import javax.swing.JComponent;

/** A plug-in's editor of properties. */
public interface PropertiesEditor {

	JComponent getEditorComponent();

	Map<String, String> getValues();

	void setValue(String fieldID, String value);

	void addPropertiesEditedListener(PropertiesEditedListener listener);

	void removePropertiesEditedListener(PropertiesEditedListener listener);
}
