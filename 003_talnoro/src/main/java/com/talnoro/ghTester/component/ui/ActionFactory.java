package com.talnoro.ghTester.component.ui;

import com.talnoro.eclipse.jface.action.IAction;

import javax.swing.JMenuItem;

/**
 * A factory to generate ComponentTree Actions.
 */
public interface ActionFactory {
	
	/**
	 * Returns the requested action.
	 * @param type The type of action to create.
	 * @param tree the <code>ComponentTree</code> instance to which the action is for.
	 * @return the requested action.
	 */
	IAction createAction(String type, ComponentTree tree);

	/**
	 * Returns the requested menu item.
	 * @param type The type of MenuItem to create.
	 * @param tree the <code>ComponentTree</code> instance to which the menu item is for.
	 * @return the requested menu item.
	 */
	JMenuItem createMenuItem(String type, ComponentTree tree);
	
}
