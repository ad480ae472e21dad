/*
 * Adapts EventHandler rows to a Glazed Lists table, with one column per EventHandlerTableColumns
 * constant and each constant's ordinal as its column index. getColumnValue reads, and
 * setColumnValue writes, the handler property for the column. The pass-through column instead
 * reaches from the handler's input action up to the enclosing switch action and reads or writes
 * its properties. The format keeps no state, so the single instance can be shared across tables.
 */
package com.talnoro.ghTester.stub.ui.v2.eventHandler;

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

/**
 * Provides data for the an Event Handler Table.
 */
enum EventHandlerTableFormat implements WritableTableFormat<EventHandler>, AdvancedTableFormat<EventHandler> {
     /**
      * The only instance; the format has no fields, so sharing it is enough.
      */
     INSTANCE;

    @Override
    public int getColumnCount() {
        // The column count follows the enum, so a new constant adds a column; the switches below
        // return null or do nothing for it until it is handled.
        return EventHandlerTableColumns.values().length;
    }

    @Override
    public String getColumnName(int column) {
        // getColumn throws IndexOutOfBoundsException for an index that matches no constant.
        return EventHandlerTableColumns.getColumn(column).getName();
    }

    @Override
    public Object getColumnValue(EventHandler transition, int columnIndex) {
        switch (EventHandlerTableColumns.getColumn(columnIndex)) {
            case FROM:
                return transition.getFrom();
            case EVENT:
                return transition.getEvent();
            case GUARD:
                // Returns the handler itself rather than one of its properties, so the cell
                // receives the whole handler.
                return transition;
            case PASSTHRU:
                // Gives null when the handler is not inside a switch, and the cell is then empty.
                SwitchActionDefinition switchAction = getSwitchAction(transition);
                if(switchAction != null) {
                    return switchAction.getPassThroughProperties();
                }
                return null;
            case TO:
                return transition.getTo();
            case DESCRIPTION:
                return transition.getDescription();
            default:
                return null;
        }
    }

    /**
     * Same path as the transport lookup in EventHandlerDisplayValues: the input action's root,
     * then the root's parent, then that parent's resource if it is a SwitchActionDefinition.
     */
    private static SwitchActionDefinition getSwitchAction(EventHandler transition) {
        ActionDefinition caseAction = transition.getInputAction();
        if (caseAction != null) {
            TestNode parent = caseAction.getRoot().getParent();
            if(parent == null) {
                return null;
            }
            TestNodeResource resource = parent.getResource();
            if(resource instanceof SwitchActionDefinition) {
                return (SwitchActionDefinition) resource;
            }
        }
        return null;
    }

    /**
     * EVENT is always editable. Every other column, FROM and TO included, is editable only when
     * the handler has an input action.
     */
    @Override
    public boolean isEditable(EventHandler transition, int columnIndex) {
        switch (EventHandlerTableColumns.getColumn(columnIndex)) {
            case EVENT:
                return true;
            default:
            if(transition.getInputAction() != null) {
                return true;
            }
            return false;
        }
    }

    @Override
    public EventHandler setColumnValue(EventHandler transition, Object aValue, int columnIndex) {
        // Null is accepted only for EVENT. For example, a null written to TO returns the handler
        // unchanged, which also keeps the toString calls below from receiving null.
        if (aValue == null && !columnPermitsNull(columnIndex)) {
            return transition;
        }

        switch (EventHandlerTableColumns.getColumn(columnIndex)) {
            case FROM:
                transition.setFrom(aValue.toString());
                break;
            case EVENT:
                if (aValue == null) {
                    transition.setEvent(null);
                } else {
                    transition.setEvent(aValue.toString());
                }
                break;
            case GUARD:
                // A value that is not a DecisionProperties.Option is ignored and the guard is left
                // as it was.
                if(aValue instanceof DecisionProperties.Option) {
                    transition.setGuardOption((DecisionProperties.Option) aValue);
                }
                break;
            case PASSTHRU :
                SwitchActionDefinition switchAction = getSwitchAction(transition);
                if(switchAction != null) {
                    // Expects a PassThroughProperties value, which matches the class
                    // getColumnClass reports for this column; nothing is written when there is no
                    // switch.
                    switchAction.setPassThroughProperties((PassThroughProperties) aValue);
                }
                break;
            case TO:
                transition.setTo(aValue.toString());
                break;
            case DESCRIPTION:
                transition.setDescription(aValue.toString());
                break;
            default:
                break;
        }
        // Edits happen in place, so the same instance is returned.
        return transition;
    }

    private boolean columnPermitsNull(int columnIndex) {
        EventHandlerTableColumns col = EventHandlerTableColumns.getColumn(columnIndex);
        if (EventHandlerTableColumns.EVENT == col) {
            return true;
        }
        return false;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if(EventHandlerTableColumns.getColumn(columnIndex) == EventHandlerTableColumns.PASSTHRU) {
            return PassThroughProperties.class;
        } else {
            return String.class;
        }
    }

    @Override
    public Comparator<?> getColumnComparator(int columnIndex) {
        // In Glazed Lists a null comparator marks each column as not sortable.
        return null;
    }
}
