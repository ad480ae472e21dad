/*
 * Builds a read-only version of the action tree context menu. Each overridden item is still added
 * to the popup, so the menu keeps its usual shape, but it is disabled before it is added.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.event.MouseEvent;

import javax.swing.JMenu;

/**
 * Provide a stub context menu for readonly test editors. This menu has all the
 * actions disabled and does not allow the user to edit the test.
 *
 */
public class StubActionTreePopupBuilder extends DefaultActionTreePopupBuilder {

    /**
     * The test editor
     */
    private final TestEditor<? extends TestDefinition> testEditor;

    public StubActionTreePopupBuilder(TestEditor<? extends TestDefinition> testEditor, final TestNode actionRootNode, final MouseEvent e) {
        super(testEditor, actionRootNode, e);
        // A separate reference is kept because the overridden methods build their actions from
        // this editor.
        this.testEditor = testEditor;
    }

    @Override
    public void createCutMenuItem() {
        final CutAction cutAction = new CutAction(testEditor);
        cutAction.setEnabled(false);
        getPopupMenu().add(cutAction);
    }

    @Override
    public void createChangeActionTypeMenuItem() {
        // The submenu is added empty and disabled, so no action types can be picked from it.
        final JMenu jMenuChangeActionType = new JMenu(GHMessages.StubActionTreePopupBuilder_changeActionType);
        jMenuChangeActionType.setEnabled(false);
        getPopupMenu().add(jMenuChangeActionType);
    }

    @Override
    public void createFailurePathMenuItem() {
        final FailurePathAction failurePathAction = new FailurePathAction(testEditor);
        failurePathAction.setEnabled(false);
        getPopupMenu().add(failurePathAction);
    }

    @Override
    public void createPassPathMenuItem() {
        final PassPathAction passPathAction = new PassPathAction(testEditor);
        passPathAction.setEnabled(false);
        getPopupMenu().add(passPathAction);
    }
}
