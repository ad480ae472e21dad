/*
 * Wraps one EditableResourceFactory for a toolbox entry. The display name is looked up from the
 * resource manager's descriptor for the factory's type on every getName call rather than stored.
 */
package com.talnoro.ghTester.gui.toolbox;

import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;

public class ToolBoxItem {

    private final EditableResourceFactory factory;

    public ToolBoxItem(EditableResourceFactory factory) {
        this.factory = factory;
    }

    public EditableResourceFactory getFactory() {
        return this.factory;
    }

    /**
     * Uses the single-argument descriptor lookup, while ToolBox's comparator uses the
     * "default.descriptor" lookup.
     */
    public String getName() {
        EditableResourceTypeDescriptor descriptor =
            EditableResourceManager.getInstance().getDescriptor(getFactory().getType());

        return descriptor.getDisplayType();
    }
}
