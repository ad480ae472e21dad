/*
 * Builds the right-click menu for a node in the requirements tree. It always starts with a "new"
 * submenu and ends with refresh. Message nodes get cut, copy, paste, rename and delete; other
 * nodes get paste, expand and collapse, plus promotion for non-leaf nodes other than the logical
 * root. Entries come from the shared action factory and are wrapped as Swing items that copy each
 * action's text, icon, enabled state and tooltip when the menu is built.
 */
package com.talnoro.ghTester.requirements.ui;

import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.component.ui.ActionFactory;
import com.talnoro.ghTester.component.ui.CommonActionFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class RequirementsMenuCreator implements IMenuCreator {

    private final ComponentTree tree;
    private final IComponentNode node;
    /**
     * Shared factory instance; each action is created by key for this tree.
     */
    private final ActionFactory m_actionFactory = CommonActionFactory.getInstance();

    public RequirementsMenuCreator(ComponentTree tree, IComponentNode node) {
    	this.tree = tree;
    	this.node = node;
    }

	@Override
	public void fill(JMenu menu) {
		final String type = node.getType();
    	// The new submenu comes first for every node type.
    	addNewMenuItem(menu);

    	menu.addSeparator();

    	if ("message_resource".equals(type)) {
    		menu.add(createMenuItem(m_actionFactory.createAction("CUT", tree)));
    		menu.add(createMenuItem(m_actionFactory.createAction("COPY", tree)));
        	menu.add(createMenuItem(m_actionFactory.createAction("PASTE", tree)));

        	menu.addSeparator();

        	menu.add(createMenuItem(m_actionFactory.createAction("RENAME", tree)));
        	menu.add(createMenuItem(m_actionFactory.createAction("DELETE", tree)));

		} else {
			menu.add(createMenuItem(m_actionFactory.createAction("PASTE", tree)));
			
			menu.addSeparator();

			addExpandCollapseMenuItems(menu);
			
    	// Promotion is skipped for leaf components and for the logical model root, compared by ID.
    	if(!tree.getModel().isLeafComponent(node) && !node.getID().equals(ApplicationModelRoot.LOGICAL.getRootID())){
			menu.addSeparator();
			JMenuItem item = m_actionFactory.createMenuItem("PROMOTION", tree);
			menu.add(item);
		}
        }
        // The separator and refresh entry close the menu in both branches.
        menu.addSeparator();
        JMenuItem item = m_actionFactory.createMenuItem("REFRESH", tree);
        menu.add(item);
    }

    private void addNewMenuItem(JMenu menu) {
		final JMenu newMenu = new JMenu(GHMessages.RequirementsMenuCreator_new);
		populateNewMenu(newMenu);
        menu.add(newMenu);
	}

    private void addExpandCollapseMenuItems(JMenu menu) {
    	menu.add(createMenuItem(m_actionFactory.createAction("EXPAND",tree)));
		menu.add(createMenuItem(m_actionFactory.createAction("COLLAPSE",tree)));
    }

    private void populateNewMenu(JMenu menu) {
		String type = node.getType();
    	// A grouping node is resolved to the type of its nearest non-grouping ancestor, so the
    	// folder rule follows the container; for example, a grouping inside a requirements node
    	// gets no folder entry.
    	if ("grouping_resource".equals(type)) {
    		type = locateContainingType(node);
    	}

    	if (canAddFolder(type)) {
    		menu.add(createMenuItem(m_actionFactory.createAction("FOLDER",tree)));
    		menu.addSeparator();
    	}
    	// These entries are derived from the tree's current selection, not from this node.
    	NewMessageActionMenuPopulator.populate(menu, tree);
	}

    private boolean canAddFolder(String type) {
    	// Folders are offered everywhere except where the effective type is requirements or
    	// message_resource.
    	return !("requirements".equals(type) || "message_resource".equals(type));
    }

    private String locateContainingType(IComponentNode node) {
    	// Walks up through nested grouping nodes; if the chain of groupings ends at a node with no
    	// parent, grouping_resource is returned.
    	if (!"grouping_resource".equals(node.getType())) {
    		return node.getType();
    	}

    	if (node.getParent() != null) {
    		return locateContainingType(node.getParent());
    	}
    	return "grouping_resource";
    }
    
    private JMenuItem createMenuItem(final IAction action) {
    	// Text, icon, enabled state and tooltip are copied once, so later changes to the action do
    	// not reach this item.
    	JMenuItem item = new JMenuItem(action.getText());
    	if (action.getImageDescriptor() != null) {
    		item.setIcon(new ImageIcon(action.getImageDescriptor().createImage()));	
    	}
    	item.addActionListener(new ActionListener() {
    		@Override
    		public void actionPerformed(ActionEvent e) {
    			// The Swing event is passed straight through to the action.
    			action.runWithEvent(e);
    		}
    	});
    	
    	item.setEnabled(action.isEnabled());
    	item.setToolTipText(action.getToolTipText());
    	return item;
    }
}
