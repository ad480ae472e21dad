/*
 * Narrows the comparison context menu for the right hand tree. Transfer offers only copy, and the
 * move section keeps navigation but has no delete. The add section is empty, and editing offers
 * only the node viewer. Repair and expand sections are inherited unchanged from
 * MessageComparisonMenu.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.node.NodeActionGroup;
import com.talnoro.node.NodeActionType;

import javax.swing.JMenu;

public class MessageComparisonRightMenu extends MessageComparisonMenu {

	public MessageComparisonRightMenu(MessageComparatorSchemaMenuHandler menuHandler, MessageFieldNode node) {
		super(menuHandler, node);
	}
	
	@Override
	public void buildTransferOptions(NodeActionGroup actions, MessageFieldNode target) {
		addNodeAction(actions.getAction(NodeActionType.COPY));
	}
	
	@Override
	protected void buildMoveOptions(NodeActionGroup actions, MessageFieldNode target) {
		buildNavigationOptions(actions, target);
		// Navigation is kept but the delete entry of the parent's move section is left out, so
		// nodes here cannot be deleted from this menu.
		addSeparator();
	}
	
	@Override
	protected void buildAddOptions(NodeActionGroup actions, MessageFieldNode target) {
	    // No add buttons in the right hand side menu.
	}
	
	protected void buildFieldActionEditOptions(JMenu fieldActionEditMenu) {
		// No field action editing through context menus in the right hand side.
	}

	@Override
	protected void buildEditOptions(NodeActionGroup actions, MessageFieldNode target) {
		addNodeAction(actions.getAction(NodeActionType.LAUNCH_NODE_VIEWER));
		addSeparator();
	}

}
