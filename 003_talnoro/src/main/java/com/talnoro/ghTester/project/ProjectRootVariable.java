/*
 * Supplies the PROJECT/ROOT tag value, taken from the location URI of the project root.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.system.SystemVariable;

public class ProjectRootVariable extends SystemVariable{

	/**
	 * Tag id
	 */
	public static final String ID = "PROJECT/ROOT";
	private final Project m_project;

	public ProjectRootVariable(Project project) {
	    super(ID, GHMessages.ProjectRootVariable_variableContains);
	    m_project = project;
	}

	@Override
	public String getValue() {
		// Uses the scheme-specific part of the URI, so the scheme is dropped, and always appends a
		// slash; for example, file:/work/proj gives /work/proj/.
		return (new StringBuilder(String.valueOf(m_project.getRoot().getLocationURI().getSchemeSpecificPart()))).append("/").toString();
	}
}
