/*
 * Action that overwrites the whole expected message through the factory's overwrite-message
 * command. After a PASSED result it reports an OVERWRITE_EXPECTED_MESSAGE event.
 */
package com.talnoro.ghTester.gui.messagecomparison.commands;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.messagecomparison.PathSelectionProvider;
import com.talnoro.ghTester.gui.messagecomparison.QuickFixEvent;
import com.talnoro.ghTester.gui.messagecomparison.QuickFixListener;
import com.talnoro.ghTester.gui.messagecomparison.RepairCommandEventType;
import com.talnoro.ghTester.gui.messagecomparison.TestRepairCommand;
import com.talnoro.ghTester.gui.messagecomparison.TestRepairCommandFactory;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.utils.GeneralUtils;

import javax.swing.ImageIcon;

/**
 * It does not override pathSelectionChangedTemplate, so selection changes never alter its enabled
 * state. AbstractAction starts enabled, so the action stays enabled unless setEnabled is called
 * from elsewhere.
 */
final class OverwriteExpectedMessageAction extends AbstractTestRepairAction {

    private static final long serialVersionUID = 756374052674001397L;

    private static final ImageIcon ICON = GeneralUtils.getIcon("com/talnoro/ghTester/images/schemaDirectory.gif");
    private static final String NAME = "Overwrite expected message";

    public OverwriteExpectedMessageAction(PathSelectionProvider selectionProvider,
                                          TestRepairCommandFactory commandFactory, 
                                          FieldUpdateContext context, 
                                          QuickFixListener listener) {
        
        super(NAME, ICON, selectionProvider, context, listener, commandFactory);
    }
    
    @Override
    protected TestRepairCommand createCommand(TestRepairCommandFactory commandFactory, FieldUpdateContext fieldUpdateContext) {
        return commandFactory.createOverwriteExpectedMessageCommand(fieldUpdateContext);
    }
    

    @Override
    protected QuickFixEvent createEvent(TestRepairCommand command, MessageFieldNode affectedNode, Runnable onSuccess) {
        // The event is built with the same createFieldEvent call as the field-level actions and
        // differs only in its event type.
        return QuickFixEvent.createFieldEvent(command.getFieldPath(),
                                              affectedNode,
                                              RepairCommandEventType.get(RepairCommandEventType.TYPE.OVERWRITE_EXPECTED_MESSAGE),
                                              command.getDescription(),
                                              command.getMessagePart(),
                                              onSuccess);
    }

}
