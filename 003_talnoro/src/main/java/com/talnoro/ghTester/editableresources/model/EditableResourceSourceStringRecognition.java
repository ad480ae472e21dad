/*
 * Contract for matching a source type string and building an editable resource configured for a
 * project.
 */
package com.talnoro.ghTester.editableresources.model;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

public interface EditableResourceSourceStringRecognition {
	  boolean recogniseSource(String type);
	  EditableResource createConfiguredResource(Project project, String name);
}
