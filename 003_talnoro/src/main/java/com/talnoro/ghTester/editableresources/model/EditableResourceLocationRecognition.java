package com.talnoro.ghTester.editableresources.model;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

/**
 * Optional hook supplied by a plug-in. EditableResourceManager keeps it only when non-null, keyed
 * by the resource type.
 */
public interface EditableResourceLocationRecognition {
	/**
	 * method to determine if a given location string is one that is understood
	 * by this type
	 * @param location the location in consideration
	 * @return true if this resource (config) type understands it as a config
	 * reference.
	 */
	boolean isSupportedLocation(String location);

	EditableResource buildResource(Project project, String location);
}
