/*
 * Action that disables field validation on the selected path, handing a user-confirmation provider
 * to the factory's disable command. It is enabled only when the selected stem node has validation
 * enabled and its link state is not RIGHT_ONLY. After a PASSED result it reports a
 * DISABLE_FIELD_VALIDATION field event.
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
import com.talnoro.lang.Provider;
import com.talnoro.utils.GeneralUtils;

import java.util.EventObject;

import javax.swing.ImageIcon;

final class DisableAction extends AbstractTestRepairAction {

    private static final long serialVersionUID = 7360188090846103636L;

    private static final ImageIcon DISABLE_ICON = GeneralUtils.getIcon("com/talnoro/a3/a3GUI/images/disabledvalue.gif");
    private static final String DISABLE_NAME = "Disable field validation";

    /**
     * Passed unchanged to each created command; this class never reads it.
     */
    private final Provider<UserConfirmation> m_userConfirmation;

    public DisableAction(Provider<UserConfirmation> userConfirmation,
                         PathSelectionProvider selectionProvider,
                         TestRepairCommandFactory commandFactory,
                         FieldUpdateContext context,
                         QuickFixListener listener) {

        super(DISABLE_NAME, DISABLE_ICON, selectionProvider, context, listener, commandFactory);

        m_userConfirmation = userConfirmation;
    }


    @Override
    protected void pathSelectionChangedTemplate(EventObject e, MergedMessageNode selectedNode) {
        // Example: validation on with link state RIGHT_ONLY gives false. Validation already off
        // gives false whatever the link state. Validation on with any other link state gives true.
        boolean isEnabled = isEnableFieldValidation(e)
                            && selectedNode.getState().getLinkState() != MergedMessageNodeState.Present.RIGHT_ONLY;

        setEnabled(isEnabled);
    }

    @Override
    protected QuickFixEvent createEvent(TestRepairCommand command, MessageFieldNode affectedNode, Runnable onSuccess) {
        // The path, description and message part are read from the command that just ran, so the
        // event describes that specific repair.
        return QuickFixEvent.createFieldEvent(command.getFieldPath(),
                                              affectedNode,
                                              RepairCommandEventType.get(RepairCommandEventType.TYPE.DISABLE_FIELD_VALIDATION),
                                              command.getDescription(),
                                              command.getMessagePart(),
                                              onSuccess);
    }

    @Override
    protected TestRepairCommand createCommand(TestRepairCommandFactory commandFactory, FieldUpdateContext fieldUpdateContext) {
        // The factory receives the provider itself rather than an answer, so any confirmation is
        // resolved through the command and nothing is stored in the action.
        return commandFactory.createDisableFieldValidationCommand(fieldUpdateContext, m_userConfirmation);
    }
}
