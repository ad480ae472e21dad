package com.talnoro.ghTester.project.resourcehandler;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.SchemaProvider;

/**
 * An additional callback that can be invoked whenever a resource of a particular type is
 * added into the application model to perform some optional additional work.
 * 
 * This is handled through callbacks triggered by {@link ResourceHandlerListener}.
 * 
 * In order for these callbacks to be triggered this resource handler must be registered
 * using a plugin registering against the extension point "com.talnoro.ghTester.resourcehandler".
 */
public interface ResourceHandler {

    /**
     * Called when a resource of the configured type is added to the project.
     * 
     * @param resource The resource that has been added
     * @param sp Schema Provider associated with the GhTester project being edited
     * @param project Project associated with the GhTester project being edited
     */
    void resourceAdded(EditableResource resource, SchemaProvider sp, Project project);

    /**
     * Called when a resource of the configured type is modified within the project.
     * 
     * @param resource The resource that has been modified
     * @param sp Schema Provider associated with the GhTester project being edited
     * @param project Project associated with the GhTester project being edited
     */
    void resourceChanged(EditableResource resource, SchemaProvider sp, Project project);

    /**
     * Called when a resource of the configured type is removed from the project.
     * 
     * @param id ID of the resource that has been removed
     * @param type Type of the resource that has been removed
     * @param sp Schema Provider associated with the GhTester project being edited
     * @param project Project associated with the GhTester project being edited
     */
    void resourceRemoved(String id, String type, SchemaProvider sp, Project project);

    /**
     * Called when the environment is changed, for resources that are schema sources.
     * 
     * @param resource The resource that has been modified
     * @param sp Schema Provider associated with the GhTester project being edited
     * @param project Project associated with the GhTester project being edited
     */
    void environmentChanged(EditableResource resource, SchemaProvider sp, Project project);
}
