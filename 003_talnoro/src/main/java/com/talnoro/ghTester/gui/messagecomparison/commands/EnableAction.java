/*
 * Action that re-enables field validation for the selected path through the factory's enable
 * command, and reports an ENABLE_FIELD_VALIDATION field event after a PASSED result. Its enabled
 * state is the inverse of the selected stem node's validation flag. Because DisableAction requires
 * that flag to be on, at most one of the two is enabled for a given selection.
 */
package com.talnoro.ghTester.gui.messagecomparison.commands;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.messagecomparison.MergedMessageNode;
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

final class EnableAction extends AbstractTestRepairAction {

    private static final long serialVersionUID = -3828684093636750038L;

    private static final ImageIcon ENABLE_ICON = GeneralUtils.getIcon("com/talnoro/a3/a3GUI/images/value.gif");
    private static final String ENABLE_NAME = "Enable field validation";


    public EnableAction(PathSelectionProvider selectionProvider,
                        TestRepairCommandFactory commandFactory,
                        FieldUpdateContext context,
                        QuickFixListener listener) {
        super(ENABLE_NAME, ENABLE_ICON, selectionProvider, context, listener, commandFactory);
    }

    @Override
    protected TestRepairCommand createCommand(TestRepairCommandFactory commandFactory, FieldUpdateContext fieldUpdateContext) {
        // No confirmation provider is involved, unlike the disable and regex actions.
        return commandFactory.createEnableFieldValidationCommand(fieldUpdateContext);
    }

    @Override
    protected QuickFixEvent createEvent(TestRepairCommand command, MessageFieldNode affectedNode, Runnable onSuccess) {
        return QuickFixEvent.createFieldEvent(command.getFieldPath(),
                                              affectedNode,
                                              RepairCommandEventType.get(RepairCommandEventType.TYPE.ENABLE_FIELD_VALIDATION),
                                              command.getDescription(),
                                              command.getMessagePart(),
                                              onSuccess);
    }

    @Override
    protected void pathSelectionChangedTemplate(EventObject e, MergedMessageNode selectedNode) {
        // The link state is not consulted here. A node with validation off enables this action
        // even when its link state is RIGHT_ONLY.
        setEnabled(!isEnableFieldValidation(e));
    }
}
