/*
 * Fetches editable resources by item id from the application model given at construction. The item
 * overload delegates to the id overload, and a null item or id returns null without consulting the
 * model. Every lookup asks the model with a fresh execution deserialisation context.
 */
package com.talnoro.ghTester.compilation;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;

/**
 * Editable resolver backed by a given {@link IApplicationModel}.
 *
 */
public class ProjectEditableResourceFetcher implements EditableResourceFetcher {

    private final IApplicationModel m_applicationModel;

    /**
     * @param applicationModel
     *            The application model containing editable resources.
     */
    public ProjectEditableResourceFetcher(IApplicationModel applicationModel) {
        // Rejects a null model at once, so fetch never has to check for it.
        if (applicationModel == null) {
            throw new IllegalArgumentException("applicationModel can not be null");
        }
        m_applicationModel = applicationModel;
    }

    @Override
    public EditableResource fetch(IApplicationItem item) {
        return item == null ? null : fetch(item.getID());
    }

    @Override
    public EditableResource fetch(String itemId) {
        // A new execution context is created for each lookup rather than being shared between
        // calls.
        return itemId == null ? null : m_applicationModel.getEditableResource(itemId,
                ResourceDeserialisationContext.createExecutionContext());
    }
}
