/*
 * Holds the environment table that the editor's actions read their selection from, and leaves each
 * subclass to decide through shouldEnable whether it may run.
 */
package com.talnoro.ghTester.gui.workspace.environment.ui.actions.editor;

import com.talnoro.ghTester.gui.workspace.environment.ui.EnvironmentTable;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class AbstractEnvironmentEditorAction extends AbstractAction {

	/**
	 * Null for CreateNewAction, which never calls getTable.
	 */
	private final EnvironmentTable m_table;
	
	public AbstractEnvironmentEditorAction(final String name, final Icon icon, final EnvironmentTable table) {
		super(name, icon);
		
		m_table = table;
	}

	/**
	 * @return true if the action should be enabled
	 */
	public abstract boolean shouldEnable();

	protected final EnvironmentTable getTable() {
		return m_table;
	}

}
