/*
 * Guard column editor that allows editing only when a transition is selected and its event either
 * matches no event of the actor's behaviour or takes parameters. Once that holds, the base
 * editor's click and completion rules decide.
 */
package com.talnoro.ghTester.stub.ui.v2.stateTransition.cellRenderers;

import com.talnoro.ghTester.behaviour.BehaviourUtils;
import com.talnoro.ghTester.behaviour.Method;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.ghTester.stub.ui.v2.stateTransition.StateTransitionTable;
import com.talnoro.lang.Predicate;

import java.util.EventObject;
import java.util.List;

final class GuardCellEditor extends TransitionTableDefaultCellEditor {

    private final StubEditorV2Model stubEditorModel;

    public GuardCellEditor(StubEditorV2Model stubEditorModel, StateTransitionTable.TransitionTableComponent table, Project project) {
        super(table, project);
        this.stubEditorModel = stubEditorModel;
    }
    
    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // The check uses the table's selected transition, not the row under the event.
        EventHandler selectedItem = getTable().getSelectedTransition();
        if (selectedItem != null && allowGuard(selectedItem)){
            return super.isCellEditable(anEvent);
        }
        return false;
    }
    
    /**
     * Looks up events of the transition's actor whose name equals the transition's event name;
     * only the first match is inspected, and a guard is allowed when it has at least one
     * parameter.
     */
    private boolean allowGuard(final EventHandler transition) {
        List<Method.Event> events = BehaviourUtils.getEventsForBehaviourInstance(transition.getActor(),
                new Predicate<Method.Event>() {
                    @Override
                    public boolean matches(com.talnoro.ghTester.behaviour.Method.Event event) {
                        return event.getName().equals(transition.getEvent());
                    }
                },
                stubEditorModel);
        
        if (!events.isEmpty()){
            return !events.get(0).getParameters().isEmpty();
        }
        // When no event matches, a guard is allowed by default.
        return true;
    }
}
