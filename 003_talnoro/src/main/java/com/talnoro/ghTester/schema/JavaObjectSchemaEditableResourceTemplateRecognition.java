/*
 * Turns a source string naming a jar into a configured Java object schema resource.
 * recogniseSource checks the string. createConfiguredResource builds a
 * JavaObjectSchemaEditableResourceTemplate around a new JavaObjectSchemaSourceTemplate, converts
 * the path with EditableResourceUtils.transformPath and restores the schema source state from it.
 */
package com.talnoro.ghTester.schema;

import com.talnoro.a3.javaobject.JavaObjectSchemaSourceTemplate;
import com.talnoro.ghTester.editableresources.model.EditableResourceSourceStringRecognition;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.schema.SchemaSourceDefinition;
import com.talnoro.ghTester.project.core.Project;

/**
 * Recognises a file containing a Java object schema.
 */
public class JavaObjectSchemaEditableResourceTemplateRecognition implements EditableResourceSourceStringRecognition {

	@Override
	public EditableResource createConfiguredResource(Project project, String sourceString) {

		JavaObjectSchemaEditableResourceTemplate editableResourceTemplate = 
				new JavaObjectSchemaEditableResourceTemplate(project, new JavaObjectSchemaSourceTemplate());
		
		// First we transform the path from pretty to normal
		sourceString = EditableResourceUtils.transformPath(sourceString);

		// Allow the resource to deal with a source string.
		editableResourceTemplate.restoreSchemaSourceState(SchemaSourceDefinition.createSchemaSourceConfig(sourceString, null));
		
		return editableResourceTemplate;
	}

	@Override
	public boolean recogniseSource(String connectionString) {
		// Looks for ".jar" anywhere after lower-casing, so "lib/Model.JAR" passes, as would
		// "x.jar/y"; null is rejected.
		if (connectionString != null && connectionString.toLowerCase().contains("." + "jar".toLowerCase())) {
			return true;
		}
		return false;
	}
}
