/*
 * A Swing action that builds the factory's overwrite-expected-message command and reports it as an
 * OVERWRITE_EXPECTED_MESSAGE quick-fix event. After a successful run it fires an extra property
 * change before the inherited success handling. It does not override the selection hook, so its
 * enabled state follows the base class. Name and icon are fixed constants passed to the base
 * constructor.
 */
package com.talnoro.ghTester.gui.messagecomparison.commands;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.RepairResult;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorComponentModel;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorRepairCommandFactory;
import com.talnoro.ghTester.gui.messagecomparison.PathSelectionProvider;
import com.talnoro.ghTester.gui.messagecomparison.QuickFixEvent;
import com.talnoro.ghTester.gui.messagecomparison.RepairCommand;
import com.talnoro.ghTester.gui.messagecomparison.RepairCommandEventType;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.ImageIcon;

/**
 * Overwrites the whole expected message.
 */
final class ComparatorOverwriteExpectedMessageAction extends AbstractComparatorRepairAction {

	private static final ImageIcon ICON = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/schemaDirectory.gif");
    
    private static final String NAME = GHMessages.ComparatorOverwriteExpectedMessageAction_overwriteExpectedMessage;

    ComparatorOverwriteExpectedMessageAction(PathSelectionProvider selectionProvider,
    		ComparatorRepairCommandFactory commandFactory, FieldUpdateContext context, ComparatorComponentModel model) {
        super(NAME, ICON, selectionProvider, context, model, commandFactory);
    }
 
    @Override
	protected QuickFixEvent createEvent(RepairCommand command, MessageFieldNode affectedNode, Runnable callback) {
		// The event still carries the command's field path and message part, as the field-level
		// events do.
		return QuickFixEvent.createFieldEvent(command.getFieldPath(), affectedNode, RepairCommandEventType.get(RepairCommandEventType.TYPE.OVERWRITE_EXPECTED_MESSAGE),
				command.getDescription(), command.getMessagePart(),callback);
	}
	
	@Override
	protected RepairCommand createCommand(ComparatorRepairCommandFactory factory,
			FieldUpdateContext context) {
		return factory.createOverwriteExpectedMessageCommand(context);
	}
	

	@Override
	protected void onExecutionSuccess(RepairCommand command,
			MessageFieldNode changed, RepairResult result, String description) {
        // The old value false and new value true always differ, so listeners on this action are
        // notified on every success. They are notified before the base class handles the result.
        firePropertyChange("expected_message_overwritten", false, true);
		super.onExecutionSuccess(command, changed, result, description);
	}
}
