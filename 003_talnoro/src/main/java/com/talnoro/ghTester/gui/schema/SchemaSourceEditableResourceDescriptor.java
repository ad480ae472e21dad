/*
 * Describes the resource type for one schema source template. It supplies the display text from
 * the template, a group name and an icon path given by the caller.
 */
package com.talnoro.ghTester.gui.schema;

import com.talnoro.a3.a3utils.schema.SchemaSourceTemplate;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.schema.SchemaType;

public class SchemaSourceEditableResourceDescriptor implements EditableResourceTypeDescriptor
{
	public final static String SCHEMA_ICON_STRING = "com/talnoro/ghTester/schema/books.png";

	private final SchemaSourceTemplate m_schemaSourceTemplate;
	private final String m_iconPath;

	public SchemaSourceEditableResourceDescriptor(String iconPath, SchemaSourceTemplate schemaSourceTemplate)
	{
		m_iconPath = iconPath;
		m_schemaSourceTemplate = schemaSourceTemplate;
	}

	public String getDisplayDescription()
	{
		// Both the description and the type text come from the template, so they change if the
		// template's values change.
		return m_schemaSourceTemplate.getSchemaDescription();
	}

	public String getDisplayType()
	{
		return getSchemaType().text();
	}

	public String getDisplayTypeForTitle()
	{
		// The title uses the same text as the display type.
		return getDisplayType();
	}

	/** No text of its own for a new resource of the type. */
	public String getNewItemText()
	{
		return null;
	}

	public String getGroupName()
	{
		return "Schemas";
	}

	public String getIconURL()
	{
		return m_iconPath;
	}

	public SchemaType getSchemaType()
	{
        return m_schemaSourceTemplate.getSourceType();
	}
}
