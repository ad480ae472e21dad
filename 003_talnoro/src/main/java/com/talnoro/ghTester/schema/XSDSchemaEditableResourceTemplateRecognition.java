/*
 * Turns a source string naming an XSD file into a configured XSD schema resource. recogniseSource
 * decides whether a string qualifies. createConfiguredResource then builds an
 * XSDSchemaEditableResourceTemplate around a new XSDSchemaSourceTemplate and restores its state
 * from the converted path.
 */
package com.talnoro.ghTester.schema;

import com.talnoro.schema.spi.xsd.XSDSchemaSourceTemplate;
import com.talnoro.ghTester.editableresources.model.EditableResourceSourceStringRecognition;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.schema.SchemaSourceDefinition;
import com.talnoro.ghTester.project.core.Project;

/**
 * Recognises a file containing a XSD schema.
 */
public class XSDSchemaEditableResourceTemplateRecognition implements EditableResourceSourceStringRecognition {

	@Override
	public EditableResource createConfiguredResource(Project project, String sourceString) {

		XSDSchemaEditableResourceTemplate editableResourceTemplate = 
				new XSDSchemaEditableResourceTemplate(project, new XSDSchemaSourceTemplate());
		
		// First we transform the path from pretty to normal
		sourceString = EditableResourceUtils.transformPath(sourceString);

		// Allow the resource to deal with a source string.
		editableResourceTemplate.restoreSchemaSourceState(SchemaSourceDefinition.createSchemaSourceConfig(sourceString, null));
		
		return editableResourceTemplate;
	}

	@Override
	public boolean recogniseSource(String connectionString) {
		// Matches ".xsd" anywhere in the lower-cased string, so "Types/Order.XSD" and "a.xsd.old"
		// both pass; null never matches.
		if (connectionString != null && connectionString.toLowerCase().contains("." + "xsd".toLowerCase())) {
			return true;
		}
		return false;
	}
}
