/*
 * Cell editor for the state column that refuses editing for the default-case transition and
 * otherwise follows the shared transition-table rules.
 */
package com.talnoro.ghTester.stub.ui.v2.eventHandler.cellRenderers;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.StubV2Utils;
import com.talnoro.ghTester.stub.ui.v2.eventHandler.EventHandlerTable;

import java.util.EventObject;

/**
 * An editor for the transition state
 *
 */
final class StateCellEditor extends TransitionTableDefaultCellEditor {

	public StateCellEditor(EventHandlerTable.EventHandlerTableComponent table, Project project) {
		super(table, project);
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		// This is checked before the base rules, so the default case stays read-only even on a
		// double-click.
		if (!StubV2Utils.isDefaultCaseTransition(getTable().getSelectedTransition()) && super.isCellEditable(anEvent)) {
			return true;
		}

		return false;
	}

}
