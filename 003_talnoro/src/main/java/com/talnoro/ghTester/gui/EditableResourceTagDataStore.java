/*
 * Ties a project tag data store to one editable resource by capturing its ID at construction and
 * returning it as the associated resource ID; tags may always be added.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.datamodel.runtime.DesignTimeDataModelTagDataStore;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;

public final class EditableResourceTagDataStore extends ProjectTagDataStore {

    private final String id;

    public EditableResourceTagDataStore(final EditableResource resource, final Project project) {
        super(project);
        this.id = resource.getID();
    }

    public EditableResourceTagDataStore(final TestDefinition test, final Project project) {
        // For tests, the parent also receives a variable store built from the test's data model
        // reference.
        super(project, DesignTimeDataModelTagDataStore.variable(project, test.getDataModelRef()));
        this.id = test.getID();
    }

    public boolean canAddTags() {
        return true;
    }

    @Override
    public String getAssociatedResourceId() {
        return id;
    }

}
