/*
 * Defines DTD schema source resources under the type string "dtd_schema". SchemaSourceDefinition
 * carries the behaviour; this subclass only fixes the type and what create returns.
 */
package com.talnoro.ghTester.schema;

import com.talnoro.a3.a3utils.schema.SchemaSourceTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.schema.SchemaSourceDefinition;
import com.talnoro.ghTester.project.core.Project;

/**
 * A template for editable resources that represent DTD schemas.
 */
public class DTDSchemaEditableResourceTemplate extends SchemaSourceDefinition {

	public static final String TEMPLATE_TYPE = "dtd_schema";
	
	public DTDSchemaEditableResourceTemplate(Project project, SchemaSourceTemplate sourceTemplate) {
		super(project, sourceTemplate);
	}

	@Override
	public EditableResource create(Project project) {
		// The copy belongs to the given project but shares this resource's schema source template
		// object.
		return new DTDSchemaEditableResourceTemplate(project, getSchemaSourceTemplate());
	}

	@Override	
	public String getType() {
		return TEMPLATE_TYPE;
	}
}
