/*
 * Wraps an SAP RFC transport template as a project editable resource whose type key,
 * sap_rfc_transport, is also what the SAP pass-through factory advertises, so the two are matched
 * through that string.
 */
package com.talnoro.a3.sap;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

public class SAPRFCTransportEditableResourceTemplate extends TransportDefinition {
	private static final long serialVersionUID = 1L;
	public final static String TEMPLATE_TYPE = "sap_rfc_transport";

	public SAPRFCTransportEditableResourceTemplate(Project project, TransportTemplate template) {
		super(project, template);
	}

	@Override
	public EditableResource create(Project project) {
		// A copy reuses this instance's transport template and is bound to the given project.
		return new SAPRFCTransportEditableResourceTemplate(project, getTransportTemplate());
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}
	
}
