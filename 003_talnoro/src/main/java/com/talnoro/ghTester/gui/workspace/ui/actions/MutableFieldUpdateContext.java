package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.a3.a3utils.Part;
import com.talnoro.ghTester.runtime.FieldUpdateContext;

/**
 * Writable counterpart of FieldUpdateContext, so the field path, message part and action resource
 * id can be filled in after the context is created.
 */
public interface MutableFieldUpdateContext extends FieldUpdateContext {

    /**
     * Sets the field to update
     * @param fieldPath
     */
    public void setFieldPath( String fieldPath );

    /**
     * Sets the Part on the application resource that provides the Visitor which can be used to retrieve an updated value.
     *
     * @param messagePart
     */
    public void setMessagePart(Part messagePart);

    /**
     * Sets the action resource id
     */
    public void setActionResourceId(String resourceId);
}
