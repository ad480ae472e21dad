/*
 * State column editor that refuses editing when the selected transition is a default-case
 * transition and otherwise applies the base editor's rules.
 */
package com.talnoro.ghTester.stub.ui.v2.stateTransition.cellRenderers;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.StubV2Utils;
import com.talnoro.ghTester.stub.ui.v2.stateTransition.StateTransitionTable;

import java.util.EventObject;

final class StateCellEditor extends TransitionTableDefaultCellEditor {

    public StateCellEditor(StateTransitionTable.TransitionTableComponent table, Project project) {
        super(table, project);
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // The default-case test runs first, so the base rules are never consulted for that
        // transition.
        if ( !StubV2Utils.isDefaultCaseTransition(getTable().getSelectedTransition())
                && super.isCellEditable(anEvent)){
            return true;
        }
        return false;
    }
}
