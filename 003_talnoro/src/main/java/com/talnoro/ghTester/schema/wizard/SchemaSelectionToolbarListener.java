/*
 * Callback for schema selection toolbar actions: a schema being added, and stepping to the next or
 * previous type, schema or root.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;

public interface SchemaSelectionToolbarListener
{
	void schemaAdded(SchemaSourceDefinition def);

	void nextType();
	void previousType();
	void nextSchema();
	void previousSchema();
	void nextRoot();
	void previousRoot();
}
