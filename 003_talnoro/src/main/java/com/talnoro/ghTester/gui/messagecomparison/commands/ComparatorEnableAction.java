/*
 * A Swing action that enables a field in the message comparator: it asks the repair command
 * factory for an enable-field command and reports it as an enable-field-validation quick-fix
 * event. On each path selection change it turns itself on only while the selected node is not
 * already enabled, as judged by the inherited isSelectedNodeEnabled check. It gives the base class
 * a label, icon and repair text for both the filter and the validation variant. Which variant
 * applies depends on the factory's category.
 */
package com.talnoro.ghTester.gui.messagecomparison.commands;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorComponentModel;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorRepairCommandFactory;
import com.talnoro.ghTester.gui.messagecomparison.MergedMessageNode;
import com.talnoro.ghTester.gui.messagecomparison.PathSelectionProvider;
import com.talnoro.ghTester.gui.messagecomparison.QuickFixEvent;
import com.talnoro.ghTester.gui.messagecomparison.RepairCommand;
import com.talnoro.ghTester.gui.messagecomparison.RepairCommandEventType;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class ComparatorEnableAction extends AbstractComparatorEnabledStateAction {

	/**
	 * Both icons are loaded once, when the class is initialised, and every instance shares them.
	 */
	private static final ImageIcon ENABLE_FILTER_ICON = ImageRegistry.getImage(SharedImages.REPAIR_ENABLE_FILTER);
	private static final ImageIcon ENABLE_VALIDATION_ICON = ImageRegistry.getImage(SharedImages.REPAIR_ENABLE_VALIDATION);

	public ComparatorEnableAction(
			final PathSelectionProvider selectionProvider,
			final ComparatorRepairCommandFactory commandFactory,
			FieldUpdateContext context, ComparatorComponentModel model) {
		super(selectionProvider, context, model, commandFactory);
	}

	@Override
	protected RepairCommand createCommand(
			ComparatorRepairCommandFactory commandFactory, FieldUpdateContext context) {
		// The description is resolved from the factory's current category before the command is
		// built, so the command carries the filter or validation wording.
		return commandFactory.createEnableFieldCommand(context, getDescription(commandFactory.getCategory()));
	}

	@Override
	protected QuickFixEvent createEvent(RepairCommand command, MessageFieldNode affectedNode, Runnable callback) {
		// The event type is ENABLE_FIELD_VALIDATION in both the filter and the validation case.
		// Path, description and message part are read back from the command, so the event always
		// describes the command just created.
		return QuickFixEvent.createFieldEvent(command.getFieldPath(), affectedNode, RepairCommandEventType.get(RepairCommandEventType.TYPE.ENABLE_FIELD_VALIDATION),
				command.getDescription(), command.getMessagePart(), callback);
	}

	@Override
	protected void pathSelectionChangedTemplate(EventObject event_, MergedMessageNode selectedNode) {
		// This is the inverse of the node's enabled state: enabling is offered only for a field
		// that is currently disabled. The state is read from the event, and selectedNode is not
		// used.
		setEnabled(!isSelectedNodeEnabled(event_));
	}

	@Override
	String getFilterActionName() {
		return GHMessages.ComparatorEnableAction_enableFilter;
	}

	@Override
	String getValidationActionName() {
		return GHMessages.ComparatorEnableAction_enableValidation;
	}

	@Override
	Icon getFilterIcon() {
		return ENABLE_FILTER_ICON;
	}

	@Override
	Icon getValidationIcon() {
		return ENABLE_VALIDATION_ICON;
	}

	@Override
	String getFilterRepairDescription() {
		return GHMessages.ComparatorEnableAction_filterEnabled;
	}

	@Override
	String getValidationRepairDescription() {
		return GHMessages.ComparatorEnableAction_validationEnabled;
	}
}
