/*
 * A Swing action that asks the factory for a replace-with-regex-match command. It passes along
 * both the update context and the UserConfirmation provider given at construction. Each created
 * command is reported as a REPLACE_USING_REGEX quick-fix event built from the command's own path,
 * description and message part. On each selection change it is enabled unless the selected node
 * exists only on the left side, the same rule as the overwrite-field action. Unlike its sibling
 * actions, the class is not final.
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
import com.talnoro.ghTester.gui.messagecomparison.UserConfirmation;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.lang.Provider;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.EventObject;

import javax.swing.ImageIcon;

class ComparatorReplaceWithRegexAction extends AbstractComparatorRepairAction {
	private static final ImageIcon ICON = GeneralGUIUtils
			.getIcon("com/talnoro/ghTester/images/regexp.gif");
	
	private static final String NAME = GHMessages.ComparatorReplaceWithRegexAction_replaceWithRegexMatch;

	/**
	 * The provider is kept for the life of the action and handed to every command it creates. It
	 * is not null-checked.
	 */
	private final Provider<UserConfirmation> m_userConfirmationSupport;

	ComparatorReplaceWithRegexAction(Provider<UserConfirmation> userConfirmationSupport,
			PathSelectionProvider selectionProvider,
			ComparatorRepairCommandFactory commandFactory,
			FieldUpdateContext context, ComparatorComponentModel model) {
		super(NAME, ICON, selectionProvider, context, model, commandFactory);
		
		m_userConfirmationSupport = userConfirmationSupport;
	}

	@Override
	protected RepairCommand createCommand(ComparatorRepairCommandFactory factory,
			FieldUpdateContext context) {
		// The provider itself is passed on, not a UserConfirmation, so obtaining one is left to
		// the factory or the command.
		return factory.createReplaceWithRegexMatchCommand(context,
				m_userConfirmationSupport);
	}

	@Override
	protected QuickFixEvent createEvent(RepairCommand command,
			MessageFieldNode affectedNode, Runnable callback) {
		return QuickFixEvent.createFieldEvent(command.getFieldPath(),
				affectedNode,
				RepairCommandEventType
						.get(RepairCommandEventType.TYPE.REPLACE_USING_REGEX),
				command.getDescription(), command.getMessagePart(), callback);
	}

	@Override
	protected void pathSelectionChangedTemplate(EventObject event_,
			MergedMessageNode selectedNode) {
		// A LEFT_ONLY link state disables the action, and the event argument is unused. A null
		// selectedNode would throw.
		setEnabled(!(selectedNode.getState().getLinkState() == MergedMessageNodeState.Present.LEFT_ONLY));
	}
}
