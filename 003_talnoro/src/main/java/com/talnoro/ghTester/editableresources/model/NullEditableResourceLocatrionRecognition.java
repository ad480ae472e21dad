/*
 * Null-object recognizer: isSupportedLocation rejects every location, and buildResource returns
 * null whatever project or location it is given.
 */
package com.talnoro.ghTester.editableresources.model;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

/**
 * Never recognises a location and never builds a resource.
 *
 *
 */
public class NullEditableResourceLocatrionRecognition implements EditableResourceLocationRecognition {

    @Override
    public EditableResource buildResource(Project project, String location) {
        // Callers that invoke this anyway receive null and must handle it.
        return null;
    }

    @Override
    public boolean isSupportedLocation(String location) {
        return false;
    }

}
