/*
 * Turns a source string whose extension appears in DotNetObjectSchemaSource.EXTENSIONS into a
 * configured .NET object schema resource. recogniseSource checks the string.
 * createConfiguredResource builds the resource around a new DotNetObjectSchemaSourceTemplate and
 * restores its state from the converted path.
 */
package com.talnoro.ghTester.schema;

import com.talnoro.a3.dotnetobject.DotNetObjectSchemaSource;
import com.talnoro.a3.dotnetobject.DotNetObjectSchemaSourceTemplate;
import com.talnoro.ghTester.editableresources.model.EditableResourceSourceStringRecognition;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.schema.SchemaSourceDefinition;
import com.talnoro.ghTester.project.core.Project;

/**
 * Recognises a file containing a DOT NET Object schema.
 */
public class DotNetObjectSchemaEditableResourceTemplateRecognition implements EditableResourceSourceStringRecognition {

	@Override
	public EditableResource createConfiguredResource(Project project, String sourceString) {

		DotNetObjectSchemaEditableResourceTemplate editableResourceTemplate = 
				new DotNetObjectSchemaEditableResourceTemplate(project, new DotNetObjectSchemaSourceTemplate());
		
		// First we transform the path from pretty to normal
		sourceString = EditableResourceUtils.transformPath(sourceString);

		// Allow the resource to deal with a source string.
		editableResourceTemplate.restoreSchemaSourceState(SchemaSourceDefinition.createSchemaSourceConfig(sourceString, null));
		
		return editableResourceTemplate;
	}

	@Override
	public boolean recogniseSource(String connectionString) {
		if (connectionString != null){
			// Each listed extension is tried in turn against the lower-cased string, prefixed with
			// a dot. The first hit returns true; a null string or no hit falls through to false.
			for (String extension : DotNetObjectSchemaSource.EXTENSIONS){
				if (connectionString.toLowerCase().contains("." + extension)) {
					return true;
				}
			}
		}
		
		return false;
	}
}
