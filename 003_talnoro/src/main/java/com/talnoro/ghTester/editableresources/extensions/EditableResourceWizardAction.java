/*
 * A single callback that receives the editable resource to act on.
 */
package com.talnoro.ghTester.editableresources.extensions;

import com.talnoro.ghTester.gui.EditableResource;

public interface EditableResourceWizardAction {
    void performAction(EditableResource resource);
}
