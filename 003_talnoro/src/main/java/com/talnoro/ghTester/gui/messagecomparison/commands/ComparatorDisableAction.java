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
import com.talnoro.ghTester.gui.messagecomparison.UserConfirmation;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.lang.Provider;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Action for disabling a filtration or validation.
 *
 */
final class ComparatorDisableAction extends AbstractComparatorEnabledStateAction {

	/**
	 * Handed unchanged to every disable command this action creates.
	 */
	private final Provider<UserConfirmation> m_userConfirmation;

	/**
	 * Loaded once when the class is initialised and shared by all instances.
	 */
	private static final ImageIcon DISABLE_FILTER_ICON = ImageRegistry.getImage(SharedImages.REPAIR_DISABLE_FILTER);
	private static final ImageIcon DISABLE_VALIDATION_ICON = ImageRegistry.getImage(SharedImages.REPAIR_DISABLE_VALIDATION);

	/**
	 * Construct.
	 * @param userConfirmation provider for the user confirmation passed to the created command.
	 * @param selectionProvider the selection provider to take operations against.
	 * @param commandFactory factory for creating the repair commands.
	 * @param context the context to update with the repaired message.
	 * @param model the model to update with the repaired message.
	 */
	ComparatorDisableAction(final Provider<UserConfirmation> userConfirmation,
			                final PathSelectionProvider selectionProvider,
							final ComparatorRepairCommandFactory commandFactory,
							final FieldUpdateContext context, 
							final ComparatorComponentModel model) {
		super(selectionProvider, context, model, commandFactory);
		
		m_userConfirmation = userConfirmation;
	}

	/**
	 * Re-evaluated on every qualifying selection change.
	 */
	@Override
	protected void pathSelectionChangedTemplate(EventObject e, MergedMessageNode selectedNode) {
		// Enabled when the selected node's field action is enabled and the node is not only on the right side
		setEnabled(isSelectedNodeEnabled(e) 
                   && selectedNode.getState().getLinkState() != MergedMessageNodeState.Present.RIGHT_ONLY);
	}

	/**
	 * The event type is DISABLE_FIELD_VALIDATION whatever the current category is.
	 */
	@Override
	protected QuickFixEvent createEvent(RepairCommand command,
	                                    MessageFieldNode affectedNode,
										Runnable onSuccess) 
	{
		return QuickFixEvent.createFieldEvent(command.getFieldPath(), affectedNode,
				RepairCommandEventType.get(RepairCommandEventType.TYPE.DISABLE_FIELD_VALIDATION),
				command.getDescription(), command.getMessagePart(), onSuccess);
	}

	@Override
	protected RepairCommand createCommand(ComparatorRepairCommandFactory commandFactory, FieldUpdateContext context) {
		// The description is looked up from the category at execution time, so it tracks category
		// changes. It is null for categories other than FILTER and VALIDATE.
		return commandFactory.createDisableFieldCommand(context, m_userConfirmation, getDescription(commandFactory.getCategory()));
	}

	@Override
	String getFilterActionName() {
		return GHMessages.ComparatorDisableAction_disableFilter;
	}

	@Override
	String getValidationActionName() {
		return GHMessages.ComparatorDisableAction_disableValidation;
	}

	@Override
	Icon getFilterIcon() {
		// These getters are called from the superclass constructor before m_userConfirmation is
		// assigned. They must return only static or constant values.
		return DISABLE_FILTER_ICON;
	}

	@Override
	Icon getValidationIcon() {
		return DISABLE_VALIDATION_ICON;
	}

	@Override
	String getFilterRepairDescription() {
		return CommandConstants.FILTER_DISABLED;
	}

	@Override
	String getValidationRepairDescription() {
		return CommandConstants.VALIDATION_DISABLED;
	}
}
