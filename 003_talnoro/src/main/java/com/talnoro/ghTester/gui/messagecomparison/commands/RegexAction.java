/*
 * Action that replaces the selected field's expected value through the factory's regex-match
 * command, which also receives a user-confirmation provider. After a PASSED result it reports a
 * REPLACE_USING_REGEX field event. It is enabled for any selected node whose link state is not
 * LEFT_ONLY.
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

final class RegexAction extends AbstractTestRepairAction  {

    private static final long serialVersionUID = 7899084960649082142L;

    private static final ImageIcon ICON = GeneralUtils.getIcon("com/talnoro/ghTester/images/regexp.gif");
    private static final String NAME = "Replace with regex match";

    /**
     * Forwarded to each new command on every invocation and never queried by this class.
     */
    private final Provider<UserConfirmation> m_userConfirmationSupport;

    public RegexAction(Provider<UserConfirmation> userConfirmationSupport,
                       PathSelectionProvider selectionProvider,
                       TestRepairCommandFactory commandFactory,
                       FieldUpdateContext context,
                       QuickFixListener listener) {
        super(NAME, ICON, selectionProvider, context, listener, commandFactory);

        m_userConfirmationSupport = userConfirmationSupport;
    }

    @Override
    protected TestRepairCommand createCommand(TestRepairCommandFactory commandFactory, FieldUpdateContext fieldUpdateContext) {
        // A fresh command is built for each run with the same provider, so no confirmation from an
        // earlier run is kept in the action.
        return commandFactory.createReplaceWithRegexMatchCommand(fieldUpdateContext, m_userConfirmationSupport);
    }

    @Override
    protected QuickFixEvent createEvent(TestRepairCommand command, MessageFieldNode affectedNode, Runnable onSuccess) {
        return QuickFixEvent.createFieldEvent(command.getFieldPath(),
                                              affectedNode,
                                              RepairCommandEventType.get(RepairCommandEventType.TYPE.REPLACE_USING_REGEX),
                
                                              command.getDescription(),
                                              command.getMessagePart(),
                                              onSuccess);
    }

    @Override
    protected void pathSelectionChangedTemplate(EventObject e, MergedMessageNode selectedNode) {
        // Example: a LEFT_ONLY node disables the action, while RIGHT_ONLY or any other link state
        // enables it. The validation flag is ignored.
        setEnabled(selectedNode.getState().getLinkState() != MergedMessageNodeState.Present.LEFT_ONLY);
    }

}
