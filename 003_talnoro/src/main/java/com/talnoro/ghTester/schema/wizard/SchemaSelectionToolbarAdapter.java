/*
 * Gives empty implementations of every SchemaSelectionToolbarListener method, so a subclass, such
 * as the anonymous one in SchemaSelectionPanel, overrides only the events it handles.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;

public class SchemaSelectionToolbarAdapter implements SchemaSelectionToolbarListener
{
	@Override
	public void schemaAdded(final SchemaSourceDefinition def)
	{
	}

	@Override
	public void nextType()
	{
	}

	@Override
	public void previousType()
	{
	}

	@Override
	public void nextSchema()
	{
	}

	@Override
	public void previousSchema()
	{
	}

	@Override
	public void nextRoot()
	{
	}

	@Override
	public void previousRoot()
	{
	}
}
