package com.talnoro.ghTester.toolbox;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;

/**
 * Adds the test steps that the toolbox and the test editor's menus offer.
 */
public final class TestActionsToolboxProvider {

    private TestActionsToolboxProvider() {
    }

    /**
     * Adds a new step to the test open in the editor, at its selection, as the toolbar does (a send
     * request comes with its receive reply).
     */
    public static void addResource(ActionDefinition actionDefinition, TestEditor<? extends TestDefinition> testEditor) {
        ToolboxHelper.addNewActionDefinitionToTree(actionDefinition, testEditor.getController().getView());
    }
}
