/*
 * Tree selection listener that asks the test editor to open each new selection while switched on.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TestEditorTreeSelectionListener implements TreeSelectionListener {
    private final TestEditor<?> testEditor;
    /**
     * Starts true; setOpenSelectionChanges(false) stops valueChanged from calling
     * requestOpenSelection.
     */
    private boolean openSelectionChanges = true;

    TestEditorTreeSelectionListener(TestEditor<?> testEditor) {
        this.testEditor = testEditor;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        if( openSelectionChanges ) {
            // Called with false on each event.
            testEditor.requestOpenSelection( false );
        }
    }

    void setOpenSelectionChanges( boolean open ) {
        openSelectionChanges = open;
    }
}
