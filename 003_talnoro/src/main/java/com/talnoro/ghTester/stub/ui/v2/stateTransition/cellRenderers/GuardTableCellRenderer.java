/*
 * Renders the guard column. A row is enabled only when its transition is complete according to
 * StateTransitionErrorChecker and its event permits a guard, using the same rule as
 * GuardCellEditor. Enabled rows show a text derived from the cell's DecisionProperties value;
 * disabled rows keep what the superclass produced.
 */
package com.talnoro.ghTester.stub.ui.v2.stateTransition.cellRenderers;

import com.talnoro.ghTester.behaviour.BehaviourUtils;
import com.talnoro.ghTester.behaviour.Method;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.ghTester.stub.ui.v2.stateTransition.StateTransitionErrorChecker;
import com.talnoro.lang.Predicate;
import com.talnoro.swing.DisablableTableCellRenderer;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;

final class GuardTableCellRenderer extends DisablableTableCellRenderer {

    
    /**
     * Label shown for enabled rows whose guard value is null.
     */
    private static final String DEFAULT_CASE_LABEL = GHMessages.InputComponent_noMatch;

    public GuardTableCellRenderer(final StubEditorV2Model model) {
        // The predicate receives a row index and uses it directly as an index into the model's
        // transitions list.
        super(new Predicate<Integer>() {
            @Override
            public boolean matches(Integer t) {
                EventHandler st = model.getTransitions().get(t);
                if (StateTransitionErrorChecker.isComplete(st, model.getResource().getProject())
                        && allowGuard(st)){
                    return true;
                }
                return false;
            }
            
            // First event whose name equals the transition's event decides: guards are allowed
            // when it has parameters; with no matching event they are allowed.
            private boolean allowGuard(final EventHandler transition) {
                List<Method.Event> events = BehaviourUtils.getEventsForBehaviourInstance(transition.getActor(),
                        new Predicate<Method.Event>() {
                            @Override
                            public boolean matches(com.talnoro.ghTester.behaviour.Method.Event event) {
                                return event.getName().equals(transition.getEvent());
                            }
                        },
                        model);
                
                if (!events.isEmpty()){
                    return !events.get(0).getParameters().isEmpty();
                }
                return true;
            }
        });
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass runs first so the text set below is not overwritten by it.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Only enabled rows get their text replaced here.
        if (isEnabled(row)) {
            String strValue = null;
            // The cast requires the cell value to be a DecisionProperties or null; any other type
            // throws ClassCastException.
            DecisionProperties guard = (DecisionProperties)value;
            if (guard != null){
                // NOTHING shows an empty cell, EXISTS and DOES_NOT_EXIST show their option's
                // toString, and every other option shows the guard's technical description.
                switch (guard.getOption()) {
                case NOTHING:
                    strValue = ""; //$NON-NLS-1$
                    break;
                case EXISTS:
                    strValue = DecisionProperties.Option.EXISTS.toString();
                    break;
                case DOES_NOT_EXIST:
                    strValue = DecisionProperties.Option.DOES_NOT_EXIST.toString();
                    break;
                default:
                    strValue = guard.getTechnicalDescription();
                    break;
                }
            } else {
                strValue = DEFAULT_CASE_LABEL;
            }
            setText(strValue);
        }
        // Returns this renderer itself rather than the superclass's return value.
        return this;
    }
}
