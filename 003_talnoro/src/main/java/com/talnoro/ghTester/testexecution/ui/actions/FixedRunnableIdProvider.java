/*
 * Supplies at most one runnable ID, given directly or taken from an editable resource whose type
 * is a supported execution type.
 */
package com.talnoro.ghTester.testexecution.ui.actions;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.testexecution.TestExecutionUtils;

import java.util.List;

public final class FixedRunnableIdProvider extends AbstractRunAction.AbstractRunnableIdProvider {
    private final String applicationItemID;

    public FixedRunnableIdProvider(String id) {
        this.applicationItemID = id;
    }

    public FixedRunnableIdProvider(EditableResource resource) {
        this(getId(resource));
    }

    /**
     * A null resource, or one of another type, gives null, which getRunnableIDs turns into an
     * empty list.
     */
    private static String getId(EditableResource resource) {
        if (resource != null
                && TestExecutionUtils.getSupportedExecutionTypes().contains(resource.getType())) {
            return resource.getID();
        }
        return null;
    }

    @Override
    public List<String> getRunnableIDs() {
        // notNullValue treats null and an empty string alike and returns an empty list for both.
        return notNullValue(applicationItemID);
    }
}
