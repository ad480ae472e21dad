/*
 * Contract for plugins that keep a schema provider in step with project resources, called when a
 * resource is added, changed or removed, or its environment changes; getID gives the registration
 * key.
 */
package com.talnoro.ghTester.schema.resourcehandler;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.SchemaProvider;

public interface ResourceHandler {
	String getID();

	void resourceAdded(EditableResource resource, SchemaProvider provider, Project project);
	void resourceChanged(EditableResource resource, SchemaProvider provider, Project project);
	void resourceRemoved(String resourceID, String resourceType, SchemaProvider provider, Project project);
	void environmentChanged(EditableResource resource, SchemaProvider provider, Project project);
}
