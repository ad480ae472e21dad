/*
 * Transport definition identified by the type "tag_transport". create makes a new instance bound
 * to the given project while reusing this instance's transport template.
 */
package com.talnoro.ghTester.tagTransport;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

public class TagTransportEditableResourceTemplate extends TransportDefinition {

    /**
     * The plugin also passes this type when it registers the logical item and application model
     * entries.
     */
    public static final String TEMPLATE_TYPE = "tag_transport";
	
	public TagTransportEditableResourceTemplate(Project project, TransportTemplate transportTemplate) {
		super(project, transportTemplate);
	}

	@Override
	public EditableResource create(Project project) {
		return new TagTransportEditableResourceTemplate(project, getTransportTemplate());
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}
}
