/*
 * Action that overwrites the expected value of the selected field through the factory's
 * overwrite-field command. After a PASSED result it reports an OVERWRITE_EXPECTED_FIELD field
 * event. It shares its icon with OverwriteExpectedMessageAction, and its enabling rule is the same
 * as RegexAction's.
 */
package com.talnoro.ghTester.gui.messagecomparison.commands;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.messagecomparison.MergedMessageNode;
import com.talnoro.ghTester.gui.messagecomparison.MergedMessageNodeState;
import com.talnoro.ghTester.gui.messagecomparison.PathSelectionProvider;
import com.talnoro.ghTester.gui.messagecomparison.QuickFixEvent;
import com.talnoro.ghTester.gui.messagecomparison.QuickFixListener;
import com.talnoro.ghTester.gui.messagecomparison.RepairCommandEventType;
import com.talnoro.ghTester.gui.messagecomparison.TestRepairCommand;
import com.talnoro.ghTester.gui.messagecomparison.TestRepairCommandFactory;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.utils.GeneralUtils;

import java.util.EventObject;

import javax.swing.ImageIcon;

final class OverwriteExpectedFieldAction extends AbstractTestRepairAction {

    private static final long serialVersionUID = 6319622838324242896L;

    private static final ImageIcon ICON = GeneralUtils.getIcon("com/talnoro/ghTester/images/schemaDirectory.gif");
    private static final String NAME = "Overwrite expected field";

    public OverwriteExpectedFieldAction(PathSelectionProvider selectionProvider,
        TestRepairCommandFactory commandFactory, FieldUpdateContext context, QuickFixListener listener) {

        super(NAME, ICON, selectionProvider, context, listener, commandFactory);
    }

    @Override
    protected TestRepairCommand createCommand(TestRepairCommandFactory commandFactory, FieldUpdateContext fieldUpdateContext) {
        // Each run gets a fresh command, so the field path in the event is whatever that command
        // reports for the current selection.
        return commandFactory.createOverwriteExpectedFieldCommand(fieldUpdateContext);
    }

    @Override
    protected QuickFixEvent createEvent(TestRepairCommand command, MessageFieldNode affectedNode, Runnable onSuccess) {
        return QuickFixEvent.createFieldEvent(command.getFieldPath(),
                                              affectedNode,
                                              RepairCommandEventType.get(RepairCommandEventType.TYPE.OVERWRITE_EXPECTED_FIELD),
                                              command.getDescription(),
                                              command.getMessagePart(),
                                              onSuccess);
    }

    @Override
    protected void pathSelectionChangedTemplate(EventObject e, MergedMessageNode selectedNode) {
        // Enabled for every link state except LEFT_ONLY. The validation flag is not checked, so a
        // node with validation disabled can still be overwritten. Example: a RIGHT_ONLY node
        // enables the action, and a LEFT_ONLY node disables it.
        setEnabled(selectedNode.getState().getLinkState() != MergedMessageNodeState.Present.LEFT_ONLY);
    }

}
