/*
 * Maps an EventHandler to the columns of the state transition table for Glazed Lists, reading and
 * writing each column by the TransitionTableColumns entry at the given index. The pass-through
 * column is not held on the transition. It lives on the SwitchActionDefinition that owns the
 * transition's input action tree, which getSwitchAction finds. Editing depends on whether the
 * transition has an input action, and null writes are accepted only for the event column.
 */
package com.talnoro.ghTester.stub.ui.v2.stateTransition;

import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.gui.WritableTableFormat;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.passthrough.PassThroughProperties;

import java.util.Comparator;

enum StateTransitionTableFormat implements WritableTableFormat<EventHandler>, AdvancedTableFormat<EventHandler> {
	/**
	 * One shared instance; the format holds no state.
	 */
	INSTANCE;

	@Override
	public int getColumnCount() {
		return TransitionTableColumns.values().length;
	}

	@Override
	public String getColumnName(int column) {
		return TransitionTableColumns.getColumn(column).getName();
	}

	@Override
	public Object getColumnValue(EventHandler transition, int columnIndex) {
		switch(TransitionTableColumns.getColumn(columnIndex)) {
		case FROM:
			return transition.getFrom();

		case EVENT:
			return transition.getEvent();

			case GUARD:
			return transition.getGuard();

		case PASSTHRU:
			SwitchActionDefinition switchAction = getSwitchAction(transition);
			if (switchAction != null) {
				return switchAction.getPassThroughProperties();
			}
			// Without a switch action the pass-through cell falls through to null.
			break;

		case TO:
			return transition.getTo();

		case DESCRIPTION:
			return transition.getDescription();
		}
		return null;
	}

	/**
	 * Walks from the input action to its root node's parent. Only when that parent's resource is a
	 * SwitchActionDefinition is it returned; otherwise the result is null.
	 */
	private static SwitchActionDefinition getSwitchAction(EventHandler transition) {
		ActionDefinition caseAction = transition.getInputAction();
		if (caseAction != null) {
			TestNode parent = caseAction.getRoot().getParent();
			if (parent == null) {
				return null;
			}
			TestNodeResource resource = parent.getResource();
			if (resource instanceof SwitchActionDefinition) {
				return (SwitchActionDefinition) resource;
			}
		}
		return null;
	}

	@Override
	public boolean isEditable(EventHandler transition, int columnIndex) {
		switch(TransitionTableColumns.getColumn(columnIndex)) {
		case EVENT:
			return true;

		// Every column other than the event, pass-through included, is editable only when the
		// transition has an input action.
		default:
			if (transition.getInputAction() != null) {
				return true;
			}
			return false;
		}
	}

	@Override
	public EventHandler setColumnValue(EventHandler transition, Object aValue, int columnIndex) {
		// A null value is written only for the event column. For any other column a null leaves
		// the transition untouched, which also keeps the toString calls below from seeing null.
		if (aValue != null || columnPermitsNull(columnIndex)) {
			switch(TransitionTableColumns.getColumn(columnIndex)) {
			case FROM:
				transition.setFrom(aValue.toString());
				break;

			case EVENT:
				if (aValue == null) {
					transition.setEvent(null);
				}
				else {
					transition.setEvent(aValue.toString());
				}
				break;

			case GUARD:
				// Values of any other type are ignored, so the guard changes only through its
				// option.
				if (aValue instanceof DecisionProperties.Option) {
					transition.getGuard().setOption((DecisionProperties.Option) aValue);
				}
				break;

			case PASSTHRU:
				SwitchActionDefinition switchAction = getSwitchAction(transition);
				if (switchAction != null) {
					switchAction.setPassThroughProperties((PassThroughProperties) aValue);
				}
				break;

			case TO:
				transition.setTo(aValue.toString());
				break;

			case DESCRIPTION:
				transition.setDescription(aValue.toString());
				break;
			}
		}

		return transition;
	}

	private boolean columnPermitsNull(int columnIndex) {
		TransitionTableColumns col = TransitionTableColumns.getColumn(columnIndex);
		if (TransitionTableColumns.EVENT == col) {
			return true;
		}
		return false;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (TransitionTableColumns.getColumn(columnIndex) == TransitionTableColumns.PASSTHRU) {
			return PassThroughProperties.class;
		}
		// Every other column, the guard included, reports String.
		return String.class;
	}

	@Override
	public Comparator<?> getColumnComparator(int columnIndex) {
		return null;
	}
}
