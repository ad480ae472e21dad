/*
 * Renders the guard column of the stub editor's transition table, filling in text only for rows
 * where a guard is allowed. The constructor passes the superclass a row predicate, which enables a
 * row when its transition passes StateTransitionErrorChecker.isComplete and either no behaviour
 * event of the actor matches the transition's event or the first match has parameters. For enabled
 * rows the text comes from the DecisionProperties option. Disabled rows keep only what the
 * superclass rendered.
 */
package com.talnoro.ghTester.stub.ui.v2.stateTransition;

import com.talnoro.ghTester.behaviour.BehaviourUtils;
import com.talnoro.ghTester.behaviour.Method;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.lang.Predicate;
import com.talnoro.swing.DisablableTableCellRenderer;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;

/**
 * Paints an entry for a given Guard.
 */
final class GuardTableCellRenderer extends DisablableTableCellRenderer {

    /**
     * Creates a new {@link GuardTableCellRenderer}
     */
    public GuardTableCellRenderer(final StubEditorV2Model model) {
        super(new Predicate<Integer>() {
            @Override
            public boolean matches(Integer t) {
                // The predicate gets the row index and uses it directly on model.getTransitions(),
                // so the table rows must stay in the same order as that list.
                EventHandler st = model.getTransitions().get(t);
                if (StateTransitionErrorChecker.isComplete(st, model.getResource().getProject()) && allowGuard(st)) {
                    return true;
                }
                return false;
            }

            private boolean allowGuard(final EventHandler transition) {
                List<Method.Event> list = BehaviourUtils.getEventsForBehaviourInstance(transition.getActor(), new Predicate<Method.Event>() {
                    @Override
                    public boolean matches(Method.Event event) {
                        return event.getName().equals(transition.getEvent());
                    }
                }, model);

                // Only the first matching event is checked; if it has no parameters there is
                // nothing to guard on, so the row is disabled. With no match, a guard is allowed.
                if (list.isEmpty() == false) {
                    return list.get(0).getParameters().isEmpty() == false;
                }
                return true;
            }
        });
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (isEnabled(row)) {
            String strValue = null;
            DecisionProperties guard = (DecisionProperties) value;
            if (guard != null) {
                // NOTHING shows empty text, EXISTS and DOES_NOT_EXIST show their option names, and
                // any other option shows the guard's technical description.
                switch (guard.getOption())
                {
                    case NOTHING:
                    {
                        strValue = "";
                        break;
                    }
                    case EXISTS:
                    {
                        strValue = DecisionProperties.Option.EXISTS.toString();
                        break;
                    }
                    case DOES_NOT_EXIST:
                    {
                        strValue = DecisionProperties.Option.DOES_NOT_EXIST.toString();
                        break;
                    }
                    default:
                    {
                        strValue = guard.getTechnicalDescription();
                    }
                }
            } else {
                // A null value means the transition has no guard.
                strValue = "No Match";
            }

            setText(strValue);
        }

        return this;
    }
}
