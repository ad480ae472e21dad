/*
 * Base class for action editor views that holds the owning test editor and the action editor and
 * turns a close request into a decision. close asks the subclass (canClose) or the user
 * (promptUser) depending on the close type, and calls the subclass's dispose only when closing is
 * allowed. Subclasses supply canClose and dispose and may override promptUser and refreshTest.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview;

import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.nls.GHMessages;

import java.beans.PropertyChangeListener;

abstract class AbstractActionEditorView implements ActionEditorView {
    private final TestEditor<?> testEditor;
    private final ActionEditor<?> actionEditor;

    AbstractActionEditorView(TestEditor<?> testEditor, ActionEditor<?> actionEditor) {
        // Both collaborators are required, so every getter below returns a non-null value.
        if (testEditor == null || actionEditor == null) {
            throw new IllegalArgumentException(GHMessages.AbstractActionEditorView_testEditor);
        }
        this.testEditor = testEditor;
        this.actionEditor = actionEditor;
    }

    @Override
    public void selectInternalPath(Object internalPath) {
        actionEditor.selectInternalPath(internalPath);
    }

    @Override
    public boolean close(CloseType closeType) {
        boolean canClose = true;

        // OK first stops any edit in progress so the model holds the latest input before canClose
        // checks it. Any other close type, such as CANCEL, leaves canClose true and so always
        // disposes.
        switch (closeType) {
            case OK:
                getActionEditor().stopEditing();
                canClose = canClose();
                break;
            case WINDOW_CLOSE:
                canClose = promptUser();
                break;
        }
        
        // Returning false leaves the view open and undisposed, so the caller must keep tracking
        // it.
        if (canClose) {
            dispose();
        }

        return canClose;
    }

    /**
     * Only Check to ensure the model can close in its current state.
     */
    abstract boolean canClose();

    void refreshTest() {
    }
    
    /**
     * With this default, a window close is refused unless a subclass overrides it.
     */
    boolean promptUser() {
        return false;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener changeListener) {
    }

    @Override
    public TestEditor<?> getTestEditor() {
        return testEditor;
    }
    
    @Override
    public ActionEditor<?> getActionEditor() {
        return actionEditor;
    }

    abstract void dispose();

}
