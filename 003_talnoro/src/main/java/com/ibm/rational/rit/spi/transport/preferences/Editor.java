package com.ibm.rational.rit.spi.transport.preferences;

import javax.swing.JComponent;

/** One field of a plug-in's editor. */
public interface Editor {

	JComponent getEditorComponent();

	String getValue();

	void setValue(String text);
}
