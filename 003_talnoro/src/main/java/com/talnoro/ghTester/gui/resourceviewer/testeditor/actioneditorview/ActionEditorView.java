package com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview;

import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;

import java.beans.PropertyChangeListener;

/**
 * Represents a view that displays a test node.
 *
 */
interface ActionEditorView {

    /**
     * Opens the view
     */
    void open();
    
    /**
     * Brings the view to the user's attention. The docked view does nothing if its split pane is
     * not inside a window.
     */
    void takeFocus();

    /**
     * Close the view.
     *
     * @param source the source trigger
     * @return true if the view is closed
     */
    boolean close(CloseType source);
    
    void addPropertyChangeListener(PropertyChangeListener l);

    TestEditor<?> getTestEditor();

    ActionEditor<?> getActionEditor();

    void selectInternalPath(Object path);
}
