/*
 * Editable resource whose extra string attributes can be looked up by key.
 */
package com.talnoro.ghTester.editableresources.meta;

import com.talnoro.ghTester.gui.EditableResource;

public interface MetaEditableResource extends EditableResource {
    String getAttribute(String key);
}
