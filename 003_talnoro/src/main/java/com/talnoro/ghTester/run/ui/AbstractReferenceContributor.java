/*
 * Base for reference contributors that finds the operations a stub implements by reading the
 * stub's model from the project's application model. Subclasses reach the same project through
 * getProject.
 */
package com.talnoro.ghTester.run.ui;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collections;
import java.util.Set;
import java.util.logging.Logger;

public abstract class AbstractReferenceContributor
implements MultiOperationReferenceContributor {

    private final Project project;

    protected AbstractReferenceContributor(Project project) {
        this.project = project;
    }

    @Override
	public Set<String> getOperationsForStub(String stubId) {
        EditableResource er = project.getApplicationModel().getEditableResource(stubId);
        // A resource that is missing or is not a StubDefinition is only logged at the finest
        // level. A stub without a model also falls through to the empty set.
        if (er instanceof StubDefinition) {
            StubDefinition sd = (StubDefinition) er;
            if (sd.hasModel()) {
                return sd.getModel().getOperationIds();
            }
        } else {
            Logger.getLogger(getClass().getName()).finest("Resource does not exist or is not a stub: " + stubId);
        }

        return Collections.emptySet();
    }

    protected final Project getProject() {
        return project;
    }

}
