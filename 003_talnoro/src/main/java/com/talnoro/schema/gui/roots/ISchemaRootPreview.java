package com.talnoro.schema.gui.roots;

import com.talnoro.schema.Schema;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;

import javax.swing.JComponent;

/** Shows the message that a root of a schema gives. */
public interface ISchemaRootPreview {

	JComponent getComponent();

	/** Shows the message of the root built with those settings; nothing for a root the schema lacks. */
	void showPreview(Schema schema, String rootID, MessageFieldNodeSettings settings);
}
