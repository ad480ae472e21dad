/*
 * Builds the context menu for a node in the message comparison tree. buildMenu adds its sections
 * in a fixed order: move, repair, edit, add and transfer. Expand options follow last, and only for
 * nodes with children. The move section holds next and previous difference navigation plus delete;
 * each navigation entry is enabled by asking the tree table whether another difference exists in
 * that direction. The repair section picks between filter and validation actions from the category
 * of the action factory, which is taken from the menu handler at construction. Subclasses change
 * the menu by overriding single sections.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.workspace.preferences.ComparatorColourPreference;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionGroup;
import com.talnoro.node.NodeActionType;
import com.talnoro.schema.gui.NodeActionMenu;

public class MessageComparisonMenu extends NodeActionMenu {
	
	/**
	 * Fetched once from the handler in the constructor; its category decides which enable/disable
	 * repair pair buildRepairOptions adds.
	 */
	private final ComparatorActionFactory m_actionFactory;
	
	public MessageComparisonMenu(MessageComparatorSchemaMenuHandler menuHandler, MessageFieldNode node) {
		super(menuHandler, node);
		m_actionFactory = menuHandler.getActionFactory();
	}
	
	@Override
	protected void buildMenu(NodeActionGroup actions, MessageFieldNode target) {			
		
		buildMoveOptions(actions, target);
		buildRepairOptions(actions, target);
		buildEditOptions(actions, target);
		buildAddOptions(actions, target);
		buildTransferOptions(actions, target);
		
		// A leaf node gets neither the separator nor the expand entries, since there is nothing
		// below it to expand.
		if (target.getChildCount() > 0) {
			addSeparator();
			buildExpandOptions(actions);
		}
		
	}
	
	protected void buildMoveOptions(NodeActionGroup actions, MessageFieldNode target) {
		buildNavigationOptions(actions, target);
		addNodeAction(actions.getAction(NodeActionType.DELETE));
        addSeparator();
	}

	protected void buildNavigationOptions(NodeActionGroup actions, MessageFieldNode target) {
	    // The cast assumes the menu's tree is a MessageComparatorTreeTable; any other tree type
	    // throws ClassCastException here.
	    MessageComparatorTreeTable mttp = (MessageComparatorTreeTable)getMessageTree();
	    NodeAction action = actions.getAction(NodeActionType.MOVE_TO_NEXT_DIFF);
		// The action stays visible but is disabled when the tree reports no further difference in
		// the NEXT direction.
		action.setEnabled(mttp.hasNextError(MessageComparatorTreeTable.Direction.NEXT, ComparatorColourPreference.TOTAL_PREFERENCE));
		addNodeAction(action);
		
		action = actions.getAction(NodeActionType.MOVE_TO_PREVIOUS_DIFF);
		addNodeAction(action);
        action.setEnabled(mttp.hasNextError(MessageComparatorTreeTable.Direction.PREVIOUS, ComparatorColourPreference.TOTAL_PREFERENCE));
	}
	
	protected void buildRepairOptions(NodeActionGroup actions, MessageFieldNode target) {
		addNodeAction(actions.getAction(NodeActionType.REPAIR_OVERWRITE_EXPECTED_FIELD));
		
		addNodeAction(actions.getAction(NodeActionType.REPAIR_REPLACE_WITH_REGEX_MATCH));
		
		// Only the FILTER category gets the filter repairs; every other category value falls to
		// the validation pair.
		if (FieldActionCategory.FILTER == m_actionFactory.getCategory()) {
			addNodeAction(actions.getAction(NodeActionType.REPAIR_DISABLE_FIELD_FILTER));
			
			addNodeAction(actions.getAction(NodeActionType.REPAIR_ENABLE_FIELD_FILTER));
		} else {			
			addNodeAction(actions.getAction(NodeActionType.REPAIR_DISABLE_FIELD_VALIDATION));
			
			addNodeAction(actions.getAction(NodeActionType.REPAIR_ENABLE_FIELD_VALIDATION));
		}
		addSeparator();
	}
	
	protected ComparatorActionFactory getActionFactory() {
		return m_actionFactory;
	}
}
