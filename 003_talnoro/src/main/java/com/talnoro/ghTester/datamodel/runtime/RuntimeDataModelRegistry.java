package com.talnoro.ghTester.datamodel.runtime;

import org.eclipse.core.resources.IProject;

public interface RuntimeDataModelRegistry {
	/**
	 * Creates/opens the named data model in the context of a runtime
	 * @param project the containing project
	 * @param name the name of the data model to open
	 * @return a reference to the opened data model
	 */
	public RuntimeDataModelRef acquire(IProject project, String name);
}
