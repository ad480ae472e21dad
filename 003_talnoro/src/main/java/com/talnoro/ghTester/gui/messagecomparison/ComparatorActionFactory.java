/*
 * Builds the Swing actions used by a message comparison view, each working on whichever comparator
 * tree table has focus when it runs rather than when it is built. createActionOfType maps a node
 * action type to a copy, paste, expand, collapse, scroll-through-differences, schema, viewer or
 * repair action. For an event whose type has no case there, it falls back to a listener from
 * MessageTreeNodeActionFactory bound to the left body table. Repair actions come from a
 * ComparatorRepairActionFactory built in the constructor. Most of them are chained to a
 * move-to-next-modified-difference action, so a fix is followed by a jump to the next modified
 * difference.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3GUI.MessageTreeFieldEditorFrame;
import com.talnoro.a3.a3GUI.MessageTreeNodeActionFactory;
import com.talnoro.a3.a3GUI.MessageTreeUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.messagecomparison.MessageComparatorTreeTable.Direction;
import com.talnoro.ghTester.gui.messagecomparison.commands.AbstractComparatorRepairAction;
import com.talnoro.ghTester.gui.messagecomparison.commands.ComparatorRepairActionFactory;
import com.talnoro.ghTester.gui.messagecomparison.useraction.UserActionFactory;
import com.talnoro.ghTester.gui.workspace.preferences.ComparatorColourPreference;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.lang.Provider;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionListener;
import com.talnoro.node.NodeActionType;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

public class ComparatorActionFactory {
	private final ComparatorTreeTableProvider treeTableProvider;
	private final UserActionFactory userActionFactory;
	private final ComparatorRepairActionFactory comparatorRepairActionFactory;
	private final ProcessingContextProvider schemaProcessinContext;
	private final ComparatorRepairCommandFactory commandFactory;
	
	/**
	 * Not final and not set by the constructor. The confirmation providers read it only when they
	 * build a prompt, so it can be set after the actions exist; if it is never set, null is passed
	 * to each prompt.
	 */
	private PromptRuleCacheProvider promptRuleCacheProvider;
	
	/**
	 * The path selection provider, update context and model are used only to build the repair
	 * action factory. The command factory is kept as well because getCategory delegates to it.
	 */
	public ComparatorActionFactory(ComparatorRepairCommandFactory commandFactory, UserActionFactory userActionFactory, ComparatorTreeTableProvider treeTableProvider, ProcessingContextProvider schemaProcessinContext , 
			                       PathSelectionProvider pathSelectionProvier, FieldUpdateContext context, ComparatorComponentModel model) {
		this.treeTableProvider = treeTableProvider;
		this.schemaProcessinContext = schemaProcessinContext;
		this.userActionFactory = userActionFactory;
		this.comparatorRepairActionFactory = new ComparatorRepairActionFactory(pathSelectionProvier, commandFactory, context, model);
		this.commandFactory = commandFactory;
	}

	public FieldActionCategory getCategory() {
		return commandFactory.getCategory();
	}

	public UserActionFactory getUserActionFactory() {
		return this.userActionFactory;
	}

	public void setPromptRuleCacheProvider(PromptRuleCacheProvider promptRuleCacheProvider) {
		this.promptRuleCacheProvider = promptRuleCacheProvider;
	}
	
	/**
	 * Tries the type-based switch first. Only when that returns null, for a type with no case,
	 * does it build an action from the whole event; that fallback may also return null.
	 */
	public AbstractAction createActionOfType(final NodeActionEvent event) {
		AbstractAction actionOfType = createActionOfType(event.getAction().getType());
		if (actionOfType == null) {			
			return createMessageTreeNodeAction(event);
		}
		return actionOfType;
	}
	
	/**
	 * Builds a new action on every call and returns null for any type without a case. Both disable
	 * types share one builder, and so do both enable types, so validation and filter variants get
	 * the same kind of action.
	 */
	public AbstractAction createActionOfType(final NodeActionType type) {
		

		switch(type) {
		case COPY:return createCopyAction();
		case PASTE :return createPasteAction();
		case EXPAND_ALL :return createExpandAllAction();
		case COLLAPSE_ALL :return createCollapseAllAction();
		case MOVE_TO_NEXT_DIFF:return createScrollToNextErrorAction();
		case MOVE_TO_PREVIOUS_DIFF :return createScrollToPreviousErrorAction();
		case MOVE_TO_NEXT_ADDED_DIFF:return createScrollToNextAddedErrorAction();
		case MOVE_TO_PREVIOUS_ADDED_DIFF:return createScrollToPreviousAddedErrorAction();
		case MOVE_TO_NEXT_REMOVED_DIFF:return createScrollToNextRemovedErrorAction();
		case MOVE_TO_PREVIOUS_REMOVED_DIFF:return createScrollToPreviousRemovedErrorAction();
		case MOVE_TO_NEXT_MODIFIED_DIFF :return createScrollToNextModifiedErrorAction();
		case MOVE_TO_PREVIOUS_MODIFIED_DIFF:return createScrollToPreviousModifiedErrorAction();
		case MOVE_TO_NEXT_IGNORED_DIFF:return createScrollToNextIgnoredErrorAction();
		case MOVE_TO_PREVIOUS_IGNORED_DIFF :return createScrollToPreviousIgnoredErrorAction();
		case SELECT_SCHEMA:return createApplySchemaAction();
		case LAUNCH_NODE_VIEWER:return createLaunchNodeViewerAction();
		case REPAIR_OVERWRITE_EXPECTED_FIELD: return createOverwriteExpectedFieldAction();
		case REPAIR_REPLACE_WITH_REGEX_MATCH: return createReplaceWithRegexAction();
		case REPAIR_DISABLE_FIELD_VALIDATION: return createDisableAction();
		case REPAIR_DISABLE_FIELD_FILTER: return createDisableAction();
		case REPAIR_ENABLE_FIELD_VALIDATION: return (AbstractAction) comparatorRepairActionFactory.createEnableAction();
		case REPAIR_ENABLE_FIELD_FILTER: return (AbstractAction) comparatorRepairActionFactory.createEnableAction();
		default:
			return null;
		}
	}
	
	public Action createOverwriteExpectedMessageAction() {
		return comparatorRepairActionFactory.createOverwriteExpectedMessageAction();
	}
	
	/**
	 * Does nothing unless some table has focus and that table is the right-side tree. It then
	 * opens the selected node in view mode with a newly created field editor and that table's
	 * default visible category.
	 */
	public AbstractAction createLaunchNodeViewerAction() {
		return new AbstractAction(NodeActionType.LAUNCH_NODE_VIEWER.toString(), NodeActionType.LAUNCH_NODE_VIEWER.getIcon()) { 
			@Override
			public void actionPerformed(ActionEvent e) {
				final MessageComparatorTreeTable tableInFocus = treeTableProvider.getTreeTableInFocus();
				
				if(treeTableProvider != null && tableInFocus != null && treeTableProvider.getTreeTableInFocus().getTreeType() == MessageComparatorTreeTable.Side.RIGHT) {
					final MessageFieldNode node = tableInFocus.getSelectedNode();
					tableInFocus.getOpenNodeEditorActionHandler().showEditor(node, 
																	  tableInFocus.getFieldEditorProvider().createFieldEditor(), 
																	  MessageTreeFieldEditorFrame.Mode.VIEW_NODE, 
																	  tableInFocus.getDefaultVisibleCategory());				
				}
			}
		};
	}
	
	/**
	 * Returns whatever table has focus right now, which may be a different table on the next call.
	 */
	public MessageComparatorTreeTable getTreeTableWithFocus() {
		return treeTableProvider.getTreeTableInFocus();
	}

	/**
	 * Static because it uses no instance state. It pastes only when the clipboard offers string
	 * data; any other content is silently ignored.
	 */
	public static AbstractAction createPasteAction() { 
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard(); //Avoid null pointer exception
				if (systemClipboard != null && systemClipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
					MessageTreeUtils.createPasteAction(systemClipboard.getContents(null)).actionPerformed(e);
				}
			}
		};
	}
	
	/**
	 * Each time the repair action asks for a confirmation, the provider builds a fresh prompt
	 * parented to the window that holds the left body table.
	 */
	private AbstractAction createDisableAction() {
		AbstractComparatorRepairAction disableFieldValidationAction = 
				(AbstractComparatorRepairAction) comparatorRepairActionFactory.createDisableAction(new Provider<UserConfirmation>() {
					@Override
					public UserConfirmation get() {
						return new PromptUserConfirmation(SwingUtilities.getWindowAncestor((Component) treeTableProvider.getleftBody().get()), promptRuleCacheProvider);
					}
				});
		// This builds a ScrollThroughErrors with NEXT and MODIFIED_PREFERENCE, which the repair
		// action holds as its post-processing action.
		disableFieldValidationAction.setPostProcessingAction(createActionOfType(NodeActionType.MOVE_TO_NEXT_MODIFIED_DIFF));
		return disableFieldValidationAction;
	}
	
	/**
	 * Same chaining as the disable action, but this repair is built without a confirmation
	 * provider.
	 */
	private AbstractAction createOverwriteExpectedFieldAction(){
		AbstractComparatorRepairAction overwriteExpectedFieldAction = (AbstractComparatorRepairAction) comparatorRepairActionFactory.createOverwriteExpectedFieldAction();	
		overwriteExpectedFieldAction.setPostProcessingAction(createActionOfType(NodeActionType.MOVE_TO_NEXT_MODIFIED_DIFF));
		return overwriteExpectedFieldAction;
	}
	
	
	
	/**
	 * Uses the same prompt construction as the disable action, so both prompts share the prompt
	 * rule cache provider.
	 */
	private AbstractAction createReplaceWithRegexAction() {
		AbstractComparatorRepairAction replaceWithRegex = (AbstractComparatorRepairAction) comparatorRepairActionFactory.createReplaceWithRegexAction(new Provider<UserConfirmation>() {
			@Override
			public UserConfirmation get() {
				return new PromptUserConfirmation(SwingUtilities.getWindowAncestor((Component) treeTableProvider.getleftBody().get()), promptRuleCacheProvider);
			}
		});	
		replaceWithRegex.setPostProcessingAction(createActionOfType(NodeActionType.MOVE_TO_NEXT_MODIFIED_DIFF));
		return replaceWithRegex;
	}

	/**
	 * Creates a new node action factory on each call, tied to the left body table. The wrapper
	 * ignores its own ActionEvent and passes the original node event to the listener.
	 */
	private AbstractAction createMessageTreeNodeAction(final NodeActionEvent event) {
		MessageTreeNodeActionFactory messageTreeNodeActionFactory = new MessageTreeNodeActionFactory(treeTableProvider.getleftBody());
		final NodeActionListener nodeActionListener = messageTreeNodeActionFactory.getNodeActionListener(event);
		if (nodeActionListener != null) {
			return new AbstractAction() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					nodeActionListener.actionPerformed(event);
				}
			};
		}
		return null;
	}

	/**
	 * The null checks run at click time, and each click creates a new apply-schema action over the
	 * processing context.
	 */
	private AbstractAction createApplySchemaAction() {
		 AbstractAction applyAction = new AbstractAction(NodeActionType.SELECT_SCHEMA.toString(), NodeActionType.SELECT_SCHEMA.getIcon()) { 
			@Override
			public void actionPerformed(ActionEvent e) {
				if(schemaProcessinContext != null && treeTableProvider != null) {
					new MessageComparatorApplySchemaAction(schemaProcessinContext).actionPerformed(e);
				}
			}
		};
		
		return applyAction;
	}
	
	/**
	 * The scroll builders below differ only in direction and colour preference type; all of them
	 * share the search logic in ScrollThroughErrors.
	 */
	private AbstractAction createScrollToNextErrorAction() {
		return new ScrollThroughErrors(Direction.NEXT, ComparatorColourPreference.TOTAL_PREFERENCE);
	}

	private AbstractAction createScrollToPreviousErrorAction() {
		return new ScrollThroughErrors(Direction.PREVIOUS, ComparatorColourPreference.TOTAL_PREFERENCE);
	}
	
	private AbstractAction createScrollToNextAddedErrorAction() {
		return new ScrollThroughErrors(Direction.NEXT, ComparatorColourPreference.ADDED_PREFERENCE);
	}

	private AbstractAction createScrollToPreviousAddedErrorAction() {
		return new ScrollThroughErrors(Direction.PREVIOUS, ComparatorColourPreference.ADDED_PREFERENCE);
	}
	
	private AbstractAction createScrollToNextRemovedErrorAction() {
		return new ScrollThroughErrors(Direction.NEXT, ComparatorColourPreference.REMOVED_PREFERENCE);
	}

	private AbstractAction createScrollToPreviousRemovedErrorAction() {
		return new ScrollThroughErrors(Direction.PREVIOUS, ComparatorColourPreference.REMOVED_PREFERENCE);
	}
	
	private AbstractAction createScrollToNextModifiedErrorAction() {
		return new ScrollThroughErrors(Direction.NEXT, ComparatorColourPreference.MODIFIED_PREFERENCE);
	}

	private AbstractAction createScrollToPreviousModifiedErrorAction() {
		return new ScrollThroughErrors(Direction.PREVIOUS, ComparatorColourPreference.MODIFIED_PREFERENCE);
	}
	
	private AbstractAction createScrollToNextIgnoredErrorAction() {
		return new ScrollThroughErrors(Direction.NEXT, ComparatorColourPreference.IGNORED_PREFERENCE);
	}

	private AbstractAction createScrollToPreviousIgnoredErrorAction() {
		return new ScrollThroughErrors(Direction.PREVIOUS, ComparatorColourPreference.IGNORED_PREFERENCE);
	}

	/**
	 * The focused table is looked up at click time, so the same action expands whichever tree is
	 * focused when it runs.
	 */
	private AbstractAction createExpandAllAction() {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				GeneralGUIUtils.expandAllNodes(treeTableProvider.getTreeTableInFocus().getTree());
			}
		};
	}

	/**
	 * Looks up the focused table at click time, like the expand action.
	 */
	private AbstractAction createCollapseAllAction() {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				GeneralGUIUtils.collapseAllNodes(treeTableProvider.getTreeTableInFocus().getTree());
			}
		};
	}
	
	/**
	 * Copies only when the event source is a comparator tree table, wrapping it in a merged-node
	 * transferable; events from any other source do nothing.
	 */
	private AbstractAction createCopyAction() {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Object source = e.getSource();
				if (source instanceof MessageComparatorTreeTable) {
					MessageTreeUtils.createCopyAction(new MergedNodeTransferable((MessageComparatorTreeTable) source)).actionPerformed(e);
				}
			}
		};
	}
	
	/**
	 * Moves the selection to a difference of one colour preference type in one direction. It
	 * searches the focused table first, then its partner table on the same side, then optionally
	 * wraps around within the focused table.
	 */
	private class ScrollThroughErrors extends AbstractAction {
		private final Direction m_direction;
		private final ComparatorColourPreference m_type;
		
		public ScrollThroughErrors(Direction direction, ComparatorColourPreference type) {
			m_direction = direction;
			m_type = type;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			MessageComparatorTreeTable treeTable = treeTableProvider.getTreeTableInFocus();
			if (treeTable.hasNextError(m_direction, m_type)) {
				treeTable.goToNextError(m_direction, m_type);
				return;
			} else {
				// try to go to another table
				MessageComparatorTreeTable otherTreeTable = X_skipToOtherTable(treeTable);
				if (otherTreeTable != null) {
					otherTreeTable.goToFirstError(m_direction, m_type);
					return;
				}
			}
			
			// Reached only when neither the focused table nor its partner offered a difference.
			// With looping off, the selection stays where it was.
			if (MessageComparatorTreeTable.shouldLoopDifferences()) {
				treeTable.loopToNextError(m_direction, m_type);
			}
			
		}

		/**
		 * Pairs a header with the body on the same side and a body with the header, never crossing
		 * from left to right. It returns null when the table is none of the four known tables or
		 * when the partner holds no difference of this type.
		 */
		private MessageComparatorTreeTable X_skipToOtherTable(MessageComparatorTreeTable treeTable) {
			MessageComparatorTreeTable otherTable;
			
			if (treeTable == treeTableProvider.getleftHeader().get()) {
				// move to the error on the left body
				otherTable = treeTableProvider.getleftBody().get();
			}
			else if (treeTable == treeTableProvider.getleftBody().get()) {
				// move to the first error the left header
				otherTable = treeTableProvider.getleftHeader().get();
			}
			else if (treeTable == treeTableProvider.getRightHeader().get()) {
				// move to the first error of the right body
				otherTable = treeTableProvider.getRightBody().get();
			}
			else if (treeTable == treeTableProvider.getRightBody().get()) {
				// move to the first error on the right header
				otherTable = treeTableProvider.getRightHeader().get();
			}
			else {
				// can't move anywhere (how did this get to here?)
				return null;
			}
			
			// This check looks only at the difference type, not the direction, so the caller's
			// goToFirstError chooses the end to start from.
			if (otherTable.containsErrorOfType(m_type)) {
				return otherTable;
			}
			return null;
		}
		
	}
}
