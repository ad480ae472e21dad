/*
 * Turns a source string naming a DTD file into a configured DTD schema resource. recogniseSource
 * decides whether a string qualifies. createConfiguredResource then builds a
 * DTDSchemaEditableResourceTemplate around a new DTDSchemaSourceTemplate and restores its state
 * from the converted path.
 */
package com.talnoro.ghTester.schema;

import com.talnoro.a3.dtd.DTDSchemaSourceTemplate;
import com.talnoro.ghTester.editableresources.model.EditableResourceSourceStringRecognition;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.schema.SchemaSourceDefinition;
import com.talnoro.ghTester.project.core.Project;

/**
 * Recognises a file containing a DTD schema.
 */
public class DTDSchemaEditableResourceTemplateRecognition implements EditableResourceSourceStringRecognition {

	@Override
	public EditableResource createConfiguredResource(Project project, String sourceString) {

		DTDSchemaEditableResourceTemplate editableResourceTemplate = 
				new DTDSchemaEditableResourceTemplate(project, new DTDSchemaSourceTemplate());
		
		// First we transform the path from pretty to normal
		sourceString = EditableResourceUtils.transformPath(sourceString);

		// Allow the resource to deal with a source string.
		editableResourceTemplate.restoreSchemaSourceState(SchemaSourceDefinition.createSchemaSourceConfig(sourceString, null));
		
		return editableResourceTemplate;
	}

	@Override
	public boolean recogniseSource(String connectionString) {
		// Matches ".dtd" anywhere in the lower-cased string, so "C:/Schemas/Order.DTD" and
		// "a.dtd.bak" both pass; null never matches.
		if (connectionString != null && connectionString.toLowerCase().contains("." + "dtd".toLowerCase())) {
			return true;
		}
		return false;
	}
}
