/*
 * Presents a schema type as an editable resource type, listed under the fixed group "Schemas". The
 * description and icon come from the SchemaTypeDescriptor, and the type name comes from the schema
 * type of the SchemaSourceFactory template. The title and new-item texts are both derived from
 * that display type.
 */
package com.talnoro.ghTester.schema.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.factory.swing.SchemaSourceFactory;

import java.text.MessageFormat;

public class SchemaSourceEditableResourceDescriptor implements EditableResourceTypeDescriptor {
	
	public static final String SCHEMA_ICON_STRING = "com/talnoro/ghTester/schema/books.png";

	private final SchemaSourceFactory m_schemaSourceTemplate;
	private final SchemaTypeDescriptor m_descriptor;
	
	public SchemaSourceEditableResourceDescriptor(final SchemaTypeDescriptor descriptor, final SchemaSourceFactory template) {
		m_descriptor = descriptor;
		m_schemaSourceTemplate = template;
	}

	@Override
	public String getDisplayDescription() {
		return m_descriptor.getDescription();
	}

	@Override
	public String getDisplayType() {
		return getSchemaType().getDisplayName();
	}

	@Override
	public String getDisplayTypeForTitle() {
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		// Fills the localized "new" message pattern with the display type of the schema type.
		return MessageFormat.format(GHMessages.SchemaSourceEditableResourceDescriptor_new, getDisplayType());
	}

	@Override
	final public String getGroupName() {
		return "Schemas";
	}

	@Override
	public String getIconURL() {
		return m_descriptor.getIconPath();
	}

	public SchemaType getSchemaType() {
		return m_schemaSourceTemplate.getSchemaType();
	}

	public SchemaTypeDescriptor getDescriptor() {
		return m_descriptor;
	}
}
