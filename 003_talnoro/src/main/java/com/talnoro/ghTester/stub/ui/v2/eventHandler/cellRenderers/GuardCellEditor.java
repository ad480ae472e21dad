/*
 * Cell editor for the guard column that adds one condition to the shared transition-table rules. A
 * guard may only be edited when a handler is selected and its event is either unknown for the
 * actor or has parameters.
 */
package com.talnoro.ghTester.stub.ui.v2.eventHandler.cellRenderers;

import com.talnoro.ghTester.behaviour.BehaviourUtils;
import com.talnoro.ghTester.behaviour.Method;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.ghTester.stub.ui.v2.eventHandler.EventHandlerTable;
import com.google.common.base.Predicate;

import java.util.EventObject;
import java.util.List;

/**
 * Edits event handler guards.
 *
 */
final class GuardCellEditor extends TransitionTableDefaultCellEditor {

	private final StubEditorV2Model stubEditorModel;

	public GuardCellEditor(StubEditorV2Model stubEditorModel, EventHandlerTable.EventHandlerTableComponent table,
			Project project) {
		super(table, project);
		this.stubEditorModel = stubEditorModel;
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		EventHandler selectedItem = getTable().getSelectedTransition();
		if (selectedItem != null && allowGuard(selectedItem)) {
			return super.isCellEditable(anEvent);
		}

		return false;
	}

	/**
	 * Finds the actor's events whose name equals the handler's event and checks only the first
	 * match. A first match with no parameters returns false, and no match at all returns true.
	 */
	private boolean allowGuard(final EventHandler transition) {
		List<Method.Event> events = BehaviourUtils.getEventsForBehaviourInstance(transition.getActor(),
				new Predicate<Method.Event>(){
			@Override
			public boolean apply(Method.Event event) {
				return event.getName().equals(transition.getEvent());
			}

		}, this.stubEditorModel);
		if (!events.isEmpty()) {
			return !events.get(0).getParameters().isEmpty();
		}

		return true;
	}
}
