/*
 * Gives a display name to the resource behind a compilation problem.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.nls.GHMessages;

public class ResourceCompilationProblemSource implements ResourceProblemSource {
	private final EditableResource m_resource;

	public ResourceCompilationProblemSource(EditableResource resource) {
		m_resource = resource;
	}
	
	@Override
	public EditableResource getResource() {
		return m_resource;
	}
	
	@Override
	public String toString() {
		// Action definitions are shown as their display type, a space, then their technical
		// description.
		if (m_resource instanceof ActionDefinition) {
			ActionDefinition actionDef = (ActionDefinition) m_resource;
			return actionDef.getDisplayType() + " " + actionDef.getTechnicalDescription();
		}
		
		// Other resources are named by their path in the project's application model; when no path
		// is found for the ID, a fixed missing-resource message is returned instead.
		String path = ApplicationModelPathUtils.getDisplayPathForID(m_resource.getID(), m_resource.getProject().getApplicationModel());
		if (path != null) {
			return path;
		}
		
		return GHMessages.ResourceCompilationProblemSource_missingResource;
	}
}
