/*
 * Action that asks the test editor to open the node selection it was given at construction.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class TestEditorOpenAction extends AbstractAction {
    private final TestEditor<?>	testEditor;
    private final TestNode[]	selection;

    public TestEditorOpenAction( TestEditor<?> testEditor, TestNode[] selection ) {
        super( GHMessages.TestEditorOpenAction_open );
        this.testEditor = testEditor;
        this.selection = selection;
        // Enabled only when TestNodes.hasResourceViewer reports a viewer for this selection; the
        // array is held as passed, not re-read later.
        setEnabled( TestNodes.hasResourceViewer( selection ) );
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        testEditor.requestOpenAction( selection );
    }
}
