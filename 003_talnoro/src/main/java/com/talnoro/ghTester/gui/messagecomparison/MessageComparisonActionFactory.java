/*
 * Builds the Swing actions for the message comparison screen, picking one from a node action type.
 * createActionOfType maps each known type to a built-in action: copy, paste, expand or collapse,
 * moving through differences by category and direction, applying a schema, opening the node
 * viewer, or a test repair. Any other type falls back to a bridge around the message tree's own
 * node action listener. The context, the schema processing context and the quick-fix factory are
 * the shared state; the last two are set after construction through setters. Most actions look up
 * the focused table only when they run, not when they are created.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3GUI.MessageTreeFieldEditorFrame;
import com.talnoro.a3.a3GUI.MessageTreeNodeActionFactory;
import com.talnoro.a3.a3GUI.MessageTreeUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.messagecomparison.MessageComparatorTreeTable.Direction;
import com.talnoro.ghTester.gui.messagecomparison.MessageComparatorTreeTable.Side;
import com.talnoro.ghTester.gui.messagecomparison.commands.AbstractTestRepairAction;
import com.talnoro.ghTester.gui.messagecomparison.commands.QuickFixActionFactory;
import com.talnoro.ghTester.gui.messagecomparison.commands.UserConfirmation;
import com.talnoro.ghTester.gui.workspace.preferences.MessageComparisonPreferencesEnum;
import com.talnoro.lang.Provider;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionListener;
import com.talnoro.node.NodeActionType;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Factory for creating actions specific to the message comparison GUI
 *  (i.e. acts on the tree tables which make up this GUI).
 */
public class MessageComparisonActionFactory {

    /**
     * Supplies the four tree tables and the table that has focus; actions read it when they run,
     * so a focus change after creation is still honoured.
     */
    private final MessageComparatorContext m_context;

    /**
     * Set only by setSchemaProcessingContext; while it is null, the apply-schema action does
     * nothing when triggered.
     */
    private ProcessingContextProvider m_shemaProcessingContext;

    /**
     * Used by all four repair types and by createOverwriteExpectedMessageAction, so
     * setQuickFixActionFactory must be called before any of those is requested.
     */
    private QuickFixActionFactory m_quickFixActionFactory;

    //////////////////////////////////////////////////////////////////////////////
    // Construction
    //////////////////////////////////////////////////////////////////////////////

    private MessageComparisonActionFactory(MessageComparatorContext context) {
        m_context = context;
    }

    /**
     * Each call returns a new factory with neither the schema context nor the quick-fix factory
     * set.
     */
    public static MessageComparisonActionFactory createInstance(MessageComparatorContext context) {
        return new MessageComparisonActionFactory(context);
    }
    
    public void setSchemaProcessingContext (ProcessingContextProvider schemaProcessingContext) {
    	this.m_shemaProcessingContext = schemaProcessingContext;    	
    }

    //////////////////////////////////////////////////////////////////////////////
    // Action creation methods
    //////////////////////////////////////////////////////////////////////////////

    public AbstractAction createActionOfType(NodeActionEvent actionEvent) {
        // A null from the type mapping is what selects the fallback bridge; for example, COPY
        // returns the copy action, while a type missing from the switch goes to the bridge. The
        // bridge itself can return null, so callers must handle null.
        AbstractAction action = createActionOfType(actionEvent.getAction().getType());
        if (action == null) {
            action = X_createMessageTreeNodeAction(actionEvent);
        }
        return action;
    }

    /**
     * Builds a new action on every call and returns null for any type not listed, which the event
     * overload relies on.
     */
    public AbstractAction createActionOfType(NodeActionType actionType) {
        switch (actionType) {
        case COPY:
            return createCopyAction();
        case PASTE:
            return createPasteAction();
        case EXPAND_ALL:
            return createExpandAllAction();
        case COLLAPSE_ALL:
            return createCollapseAllAction();
        case MOVE_TO_NEXT_DIFF:
            return createScrollToNextErrorAction();
        case MOVE_TO_PREVIOUS_DIFF:
            return createScrollToPreviousErrorAction();
        case MOVE_TO_NEXT_ADDED_DIFF:
            return createScrollToNextAddedErrorAction();
        case MOVE_TO_PREVIOUS_ADDED_DIFF:
            return createScrollToPreviousAddedErrorAction();
        case MOVE_TO_NEXT_REMOVED_DIFF:
            return createScrollToNextRemovedErrorAction();
        case MOVE_TO_PREVIOUS_REMOVED_DIFF:
            return createScrollToPreviousRemovedErrorAction();
        case MOVE_TO_NEXT_MODIFIED_DIFF:
            return createScrollToNextModifiedErrorAction();
        case MOVE_TO_PREVIOUS_MODIFIED_DIFF:
            return createScrollToPreviousModifiedErrorAction();
        case MOVE_TO_NEXT_IGNORED_DIFF:
            return createScrollToNextIgnoredErrorAction();
        case MOVE_TO_PREVIOUS_IGNORED_DIFF:
            return createScrollToPreviousIgnoredErrorAction();
        case SELECT_SCHEMA:
        	return createApplySchemaAction();
        case LAUNCH_NODE_VIEWER:
    		return createLaunchNodeViewerAction();
        case REPAIR_OVERWRITE_EXPECTED_FIELD:
        	return X_createOverwriteExpectedFieldAction();
        case REPAIR_REPLACE_WITH_REGEX_MATCH:
        	return X_createReplaceWithRegexAction();
        case REPAIR_DISABLE_VALIDATION:
        	return X_createDisableFieldValidationAction();
        case REPAIR_ENABLE_VALIDATION:
        	// Returned as the quick-fix factory builds it, with no follow-up step, unlike the
        	// other three repair types.
        	return (AbstractAction) m_quickFixActionFactory.createEnableAction();
        }

        return null;
    }

    private AbstractAction X_createDisableFieldValidationAction() {
    	// The provider builds a new PromptUserConfirmation on each get call, parented to the
    	// window that contains the left body table. The cast needs the quick-fix factory to return
    	// an AbstractTestRepairAction.
    	AbstractTestRepairAction action = (AbstractTestRepairAction) m_quickFixActionFactory.createDisableAction(new Provider<UserConfirmation>() {
			@Override
			public UserConfirmation get() {
				return new PromptUserConfirmation(SwingUtilities.getWindowAncestor(m_context.getleftBodyTable()), m_quickFixActionFactory.getPromptRuleCacheProvider());
			}
		}); 
    	// After the repair runs, the action moves to the next modified difference in the focused
    	// table.
    	action.setPostProcessingAction(createActionOfType(NodeActionType.MOVE_TO_NEXT_MODIFIED_DIFF));
		return action;
    }
    
    private AbstractAction X_createOverwriteExpectedFieldAction() {
		// Same cast as the disable action, so the factory must return an AbstractTestRepairAction
		// here too.
		AbstractTestRepairAction action = (AbstractTestRepairAction) m_quickFixActionFactory.createOverwriteExpectedFieldAction();
		action.setPostProcessingAction(createActionOfType(NodeActionType.MOVE_TO_NEXT_MODIFIED_DIFF));
		return action;
	}
    
    private AbstractAction X_createReplaceWithRegexAction() {
		// Confirmation works as in the disable action: a fresh prompt each time, parented to the
		// left body table's window.
		AbstractTestRepairAction action = (AbstractTestRepairAction) m_quickFixActionFactory.createReplaceWithRegexAction(new Provider<UserConfirmation>() {
			@Override
			public UserConfirmation get() {
				return new PromptUserConfirmation(SwingUtilities.getWindowAncestor(m_context.getleftBodyTable()), m_quickFixActionFactory.getPromptRuleCacheProvider());
			}
		});
		action.setPostProcessingAction(createActionOfType(NodeActionType.MOVE_TO_NEXT_MODIFIED_DIFF));
		return action;
	}
    
	public void setQuickFixActionFactory(QuickFixActionFactory fixActionFactory) {
		m_quickFixActionFactory = fixActionFactory;
	}

	/*
     * This method takes an existing message tree action and provides a bridge to
     * the node actions functioning on the comparator screen.
     */
    private AbstractAction X_createMessageTreeNodeAction(NodeActionEvent actionEvent) {
        // A listener factory is created afresh on each call and is always bound to the left body
        // table, whichever table has focus.
        MessageTreeNodeActionFactory nodeActionListenerFactory =
            MessageTreeNodeActionFactory.createNodeActionListenerFactory(
                    m_context.getleftBodyTable());

        final NodeActionListener nodeActionListener = nodeActionListenerFactory.getNodeActionListener(actionEvent);

        // No listener for this event means no action, and null is passed back through
        // createActionOfType.
        if (nodeActionListener != null) {
            return new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // Forwards the NodeActionEvent captured when the action was built, not the
                    // Swing event e, so e is ignored.
                    nodeActionListener.actionPerformed(actionEvent);
                }
            };
        }
        return null;
    }

    private AbstractAction createScrollToNextErrorAction() {
        // Each of the ten navigation factories pairs a Direction with a preference category, which
        // ScrollThroughErrors passes to the tree table's navigation calls.
        return new ScrollThroughErrors(Direction.NEXT , MessageComparisonPreferencesEnum.TOTAL_PREFERENCE);
    }

    private AbstractAction createScrollToPreviousErrorAction() {
        return new ScrollThroughErrors(Direction.PREVIOUS , MessageComparisonPreferencesEnum.TOTAL_PREFERENCE);
    }

    private AbstractAction createScrollToNextAddedErrorAction() {
        return new ScrollThroughErrors(Direction.NEXT , MessageComparisonPreferencesEnum.ADDED_PREFERENCE);
    }

    private AbstractAction createScrollToPreviousAddedErrorAction() {
        return new ScrollThroughErrors(Direction.PREVIOUS , MessageComparisonPreferencesEnum.ADDED_PREFERENCE);
    }

    private AbstractAction createScrollToNextRemovedErrorAction() {
        return new ScrollThroughErrors(Direction.NEXT , MessageComparisonPreferencesEnum.REMOVED_PREFERENCE);
    }

    private AbstractAction createScrollToPreviousRemovedErrorAction() {
        return new ScrollThroughErrors(Direction.PREVIOUS , MessageComparisonPreferencesEnum.REMOVED_PREFERENCE);
    }

    private AbstractAction createScrollToNextModifiedErrorAction() {
        return new ScrollThroughErrors(Direction.NEXT , MessageComparisonPreferencesEnum.MODIFIED_PREFERENCE);
    }

    private AbstractAction createScrollToPreviousModifiedErrorAction() {
        return new ScrollThroughErrors(Direction.PREVIOUS , MessageComparisonPreferencesEnum.MODIFIED_PREFERENCE);
    }

    private AbstractAction createScrollToNextIgnoredErrorAction() {
        return new ScrollThroughErrors(Direction.NEXT , MessageComparisonPreferencesEnum.IGNORED_PREFERENCE);
    }

    private AbstractAction createScrollToPreviousIgnoredErrorAction() {
        return new ScrollThroughErrors(Direction.PREVIOUS , MessageComparisonPreferencesEnum.IGNORED_PREFERENCE);
    }

    private AbstractAction createExpandAllAction() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Works on whichever table has focus when the action fires.
                GeneralGUIUtils.expandAllNodes(m_context.getTableInFocus().getTree());
            }
        };
    }

    private AbstractAction createCollapseAllAction() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                GeneralGUIUtils.collapseAllNodes(m_context.getTableInFocus().getTree());
            }
        };
    }

    private AbstractAction createCopyAction() {
        return new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                Object source = e.getSource();
                // Copies only when the event source is a comparison tree table, and does nothing
                // otherwise; the transferable is built from that table.
                if (source instanceof MessageComparatorTreeTable) {
                    MessageComparatorTreeTable table = (MessageComparatorTreeTable) source;
                    MessageTreeUtils.createCopyAction(
                            new MergedNodeTransferable(table))
                            .actionPerformed(e);
                }
            }
        };
    }

    private AbstractAction createPasteAction() {
        return new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                Clipboard transfer = Toolkit.getDefaultToolkit().getSystemClipboard();

                // Pastes only when the system clipboard holds string data; the contents are read
                // with a null requestor.
                if (transfer != null && transfer.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                    MessageTreeUtils.createPasteAction(transfer.getContents(null)).actionPerformed(e);
                }

            }
        };
    }
    
    private AbstractAction createApplySchemaAction() {
        // The action takes its name and icon from the SELECT_SCHEMA type.
        return new AbstractAction(NodeActionType.SELECT_SCHEMA.toString(), NodeActionType.SELECT_SCHEMA.getIcon()){
                  public void actionPerformed(ActionEvent e) {
                      // The check runs when the action fires, so a schema context set after the
                      // action was created is still used.
                      if ((m_shemaProcessingContext != null) && (m_context != null)) {
                          new MessageComparatorApplySchemaAction(m_shemaProcessingContext).actionPerformed(e);
                      }
                  }
              };
    }
    
	public Action createOverwriteExpectedMessageAction() {
		// Delegates directly, so the quick-fix factory must already be set.
		return m_quickFixActionFactory.createOverwriteExpectedMessageAction();
	}
	
	public AbstractAction createLaunchNodeViewerAction() {
		// The action takes its name and icon from the LAUNCH_NODE_VIEWER type.
		return new AbstractAction(NodeActionType.LAUNCH_NODE_VIEWER.toString(), NodeActionType.LAUNCH_NODE_VIEWER.getIcon()) {
			public void actionPerformed(ActionEvent event) {
				MessageComparatorTreeTable treeTableInFocus = m_context.getTableInFocus();
				// The viewer opens only when the focused table is the RIGHT tree type; on the left
				// side the action does nothing.
				if (m_context != null  && treeTableInFocus != null && m_context.getTableInFocus().getTreeType() == Side.RIGHT) {
					MessageFieldNode node = treeTableInFocus.getSelectedNode();
					// Shows the selected node in VIEW_NODE mode with a newly created field editor
					// and the table's default visible category.
					treeTableInFocus.getOpenNodeEditorActionHandler().showEditor(node, treeTableInFocus.getFieldEditorProvider().createFieldEditor(), MessageTreeFieldEditorFrame.Mode.VIEW_NODE, treeTableInFocus.getDefaultVisibleCategory());
				}				
			}
		};
	}

	public MessageComparatorTreeTable getTreeTableWithFocus() {
		
		// Reads the context on each call, so the result follows the current focus.
		return m_context.getTableInFocus();
    }

    //////////////////////////////////////////////////////////////////////////////
    // Inner classes
    //////////////////////////////////////////////////////////////////////////////

    private class ScrollThroughErrors extends AbstractAction {
        /**
         * Direction and category are fixed at construction and reused every time the action fires.
         */
        private final Direction m_direction;
        private final MessageComparisonPreferencesEnum m_type;

        public ScrollThroughErrors(Direction direction, MessageComparisonPreferencesEnum type) {
            m_direction = direction;
            m_type = type;
        }

        public void actionPerformed(ActionEvent e) {
            // The search runs in three ordered steps: the focused table's next error, then the
            // partner table on the same side, then an optional wrap-around. For example, moving
            // NEXT from the last added difference in the left header goes to the first added
            // difference in the left body if the body has one.
            final MessageComparatorTreeTable treeTable = m_context.getTableInFocus();

            // Each successful step returns at once, so at most one table moves per invocation.
            if (treeTable.hasNextError(m_direction, m_type)) {
                treeTable.goToNextError(m_direction, m_type);
                return;
            } else {
                // Skip to the other table on the same side if it has errors to select
                final MessageComparatorTreeTable otherTreeTable = X_skipToOtherTable(treeTable);
                if (otherTreeTable != null) {
                    otherTreeTable.goToFirstError(m_direction, m_type);
                    return;
                }
            }
            // try to loop to an error
            if ( MessageComparatorTreeTable.shouldLoopDifferences()){
                treeTable.loopToNextError(m_direction, m_type);
            }
        }

        /**
         * Pairs each header table with the body table on the same side, and each body with its
         * header; any other table yields null, so no skip happens.
         */
        private MessageComparatorTreeTable X_skipToOtherTable(MessageComparatorTreeTable treeTable) {
            final MessageComparatorTreeTable otherTable;
            if (treeTable == m_context.getleftHeaderTable()) {
                otherTable = m_context.getleftBodyTable();
            } else if (treeTable == m_context.getleftBodyTable()) {
                otherTable = m_context.getleftHeaderTable();
            } else if (treeTable == m_context.getRightHeaderTable()) {
                otherTable = m_context.getRightBodyTable();
            } else if (treeTable == m_context.getRightBodyTable()) {
                otherTable = m_context.getRightHeaderTable();
            } else {
                return null;
            }

            // The partner is checked only for the category, not the direction, and is used only if
            // it holds at least one such difference.
            return otherTable.containsErrorOfType(m_type) ? otherTable : null;
        }
    }
}
