/*
 * A Swing action that replaces one expected field: it builds the factory's
 * overwrite-expected-field command and reports it as an OVERWRITE_EXPECTED_FIELD quick-fix event.
 * Its name and icon are fixed and go straight to the base constructor. On each selection change it
 * is enabled unless the selected node exists only on the left side of the comparison.
 */
package com.talnoro.ghTester.gui.messagecomparison.commands;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorComponentModel;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorRepairCommandFactory;
import com.talnoro.ghTester.gui.messagecomparison.MergedMessageNode;
import com.talnoro.ghTester.gui.messagecomparison.MergedMessageNodeState;
import com.talnoro.ghTester.gui.messagecomparison.PathSelectionProvider;
import com.talnoro.ghTester.gui.messagecomparison.QuickFixEvent;
import com.talnoro.ghTester.gui.messagecomparison.RepairCommand;
import com.talnoro.ghTester.gui.messagecomparison.RepairCommandEventType;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.EventObject;

import javax.swing.ImageIcon;

final class ComparatorOverwriteExpectedFieldAction extends AbstractComparatorRepairAction {

	/**
	 * This is the same image as the whole-message overwrite action, so only the name tells the two
	 * apart.
	 */
	private static final ImageIcon ICON = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/schemaDirectory.gif");
    
    private static final String NAME = GHMessages.ComparatorOverwriteExpectedFieldAction_overwriteExpectedField;

    ComparatorOverwriteExpectedFieldAction(PathSelectionProvider selectionProvider,
    		ComparatorRepairCommandFactory commandFactory, FieldUpdateContext context, ComparatorComponentModel model) {
        super(NAME, ICON, selectionProvider, context, model, commandFactory);
    }
 
    @Override
	protected QuickFixEvent createEvent(RepairCommand command, MessageFieldNode affectedNode, Runnable callback) {
		return QuickFixEvent.createFieldEvent(command.getFieldPath(), affectedNode, RepairCommandEventType.get(RepairCommandEventType.TYPE.OVERWRITE_EXPECTED_FIELD),
				command.getDescription(), command.getMessagePart(), callback);
	}
	
	@Override
	protected RepairCommand createCommand(ComparatorRepairCommandFactory factory,
			FieldUpdateContext context) {
		// Unlike the enable action, no description is passed here, so the command's text comes
		// from the factory.
		return factory.createOverwriteExpectedFieldCommand(context);
	}
	
	@Override
	protected void pathSelectionChangedTemplate(final EventObject event, final MergedMessageNode selectedNode) {
		// A LEFT_ONLY link state disables the action and every other state enables it. The event
		// is ignored, and a null selectedNode or state would throw here.
		setEnabled(!(selectedNode.getState().getLinkState() == MergedMessageNodeState.Present.LEFT_ONLY));
	}
}
