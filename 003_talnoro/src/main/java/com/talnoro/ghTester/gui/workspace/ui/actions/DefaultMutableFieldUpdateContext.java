/*
 * Field update context whose field path, action resource id and message part are copied from the
 * delegate at construction and can then be overridden through setters. Other queries go through
 * DecoratedFieldUpdateContext. After construction, changes to these three values on the delegate
 * are not seen here, and the setters only assign local fields.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.a3.a3utils.Part;
import com.talnoro.ghTester.runtime.DecoratedFieldUpdateContext;
import com.talnoro.ghTester.runtime.FieldUpdateContext;

public class DefaultMutableFieldUpdateContext extends DecoratedFieldUpdateContext implements MutableFieldUpdateContext {

    private String fieldPath;
    private String actionId;
    private Part messagePart;

    public DefaultMutableFieldUpdateContext(FieldUpdateContext delegate) {
        super(delegate);

        fieldPath = delegate.getFieldPath();
        actionId = delegate.getActionResourceId();
        messagePart = delegate.getMessagePart();
    }

    @Override
    public String getFieldPath() {
        return fieldPath;
    }

    @Override
    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    @Override
    public Part getMessagePart() {
        return messagePart;
    }

    @Override
    public void setMessagePart(Part messagePart) {
        this.messagePart = messagePart;
    }

    @Override
    public String getActionResourceId() {
        return actionId;
    }
    
    @Override
    public void setActionResourceId(String actionId) {
        this.actionId = actionId;
    }

}
