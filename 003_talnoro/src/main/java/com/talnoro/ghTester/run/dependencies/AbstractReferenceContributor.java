/*
 * Holds the project shared by reference contributors and supplies a default lookup of the
 * operation IDs that a stub implements, read from the stub's model in the project's application
 * model.
 */
package com.talnoro.ghTester.run.dependencies;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collections;
import java.util.Set;
import java.util.logging.Logger;

/**
 * An abstract class which can be used for implementing the
 * interface contract
 */
public abstract class AbstractReferenceContributor implements MultiOperationReferenceContributor {
	private final Project project;

	protected AbstractReferenceContributor(Project project) {
		this.project = project;
	}

	@Override
	public Set<String> getOperationsForStub(String stubId) {
		EditableResource er = project.getApplicationModel().getEditableResource(stubId);
		// A missing resource, or one that is not a stub, is only logged at finest level. A stub
		// without a model also falls through, and each of these cases gets an empty set.
		if(er instanceof StubDefinition) {
			StubDefinition sd = (StubDefinition)er;
			if(sd.hasModel()) {
				return sd.getModel().getOperationIds();
			}
		} else {
			Logger.getLogger(getClass().getName()).finest("Resource does not exist or is not a stub: " + stubId); //$NON-NLS-1$
		}
		return Collections.emptySet();
	}

	protected final Project getProject() {
		return this.project;
	}
}
