/*
 * Describes how a fixed message schema is obtained; NULL_OBJECT stands in when there is no fixed
 * schema and returns null.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

public interface SchemaSelectionContext
{
	String getFixedMessageSchema();

	public static final SchemaSelectionContext NULL_OBJECT = new SchemaSelectionContext()
	{
		@Override
		public String getFixedMessageSchema()
		{
			return null;
		}
	};
}
