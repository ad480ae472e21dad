/*
 * Adds a newly created action definition to a test tree, and when that action is a send request,
 * also adds a receive-reply linked to it so both arrive in the tree in one call.
 */
package com.talnoro.ghTester.toolbox;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ReceiveReplyActionDefinition;
import com.talnoro.ghTester.gui.SendRequestActionDefinition;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestTree;

import java.util.ArrayList;
import java.util.List;

public class ToolboxHelper {
    public static void addNewActionDefinitionToTree(ActionDefinition actionDefinition, TestTree tree) {
        List<ActionDefinition> definitionsToAdd = new ArrayList<>();

        definitionsToAdd.add(actionDefinition);

        // The receive-reply is created in the same project and takes the request's ID as its
        // linked action ID; any other action type is added alone.
        if (actionDefinition instanceof SendRequestActionDefinition) {

            // Create the new sub nodes
            ReceiveReplyActionDefinition receiveReplyAction = new ReceiveReplyActionDefinition(actionDefinition.getProject());

            receiveReplyAction.setLinkedActionId(actionDefinition.getID());

            definitionsToAdd.add(receiveReplyAction);
        }

        // The request is always first in the array and its reply second.
        tree.addActionDefinitions(
                false,
                definitionsToAdd.toArray(new ActionDefinition[definitionsToAdd.size()]));
    }
}
