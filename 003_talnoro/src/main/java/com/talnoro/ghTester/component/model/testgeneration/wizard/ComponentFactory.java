/*
 * Builds a single row of radio buttons, one per value, each storing its value as a client
 * property. The row uses a TableLayout in which buttons sit in even columns with 5-pixel spacer
 * columns between them. A custom ButtonGroup looks up the value behind a newly selected model and
 * disables that value's button while enabling the others. Because the selection made for the
 * initial value goes through the same group, the starting button is disabled too.
 */
package com.talnoro.ghTester.component.model.testgeneration.wizard;

import info.clearthought.layout.TableLayout;

import java.awt.LayoutManager;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Utilities for UI component creation.
 */
class ComponentFactory {
    
    /**
     * Client property key under which each radio button keeps its value; both the value map and
     * the selection handling read it back.
     */
    static final String PROPERTY_VALUE = "value";
    
    /**
     * Maps component index i to column 2*i on row 0, which skips the spacer columns; for example,
     * i=2 gives "4,0".
     */
    static String constraint(final int i) {
        return new StringBuilder().append(2*i).append(",0").toString();
    }
    
    /**
     * A table layout that puts all components on one row, with one empty column between each one.
     */
    private static LayoutManager layout(final int size) {
        // For 3 values there are 5 columns: PREFERRED, 5, PREFERRED, 5, PREFERRED. An empty set
        // makes the length 2*0-1 = -1, and this allocation throws NegativeArraySizeException.
        double[] widths = new double[2*size-1];
        for(int i = 0; i< widths.length; ++i) {
            widths[i]= i%2 == 0?TableLayout.PREFERRED:5;
        }
        
        return new TableLayout(new double[][] { widths, {TableLayout.PREFERRED}});
    }

    static <T> JComponent createRadioComponent(
            final Set<T> values, final T initial) {
        
        JPanel radioContainer = new JPanel(layout(values.size())) {

            // Maps each value to its button, so the group can walk every button when the selection
            // changes.
            private final Map<T, JRadioButton> radioButtons= new HashMap<T, JRadioButton>();
            {
                // The overridden add records each button in radioButtons under its client value,
                // keeping the map in step with this set.
                Set<AbstractButton> buttons= new HashSet() {
                    @Override
                    public boolean add(Object o) {
                        JRadioButton button= (JRadioButton)o;
                        radioButtons.put((T)button.getClientProperty(PROPERTY_VALUE), button);
                        return super.add(o);
                    }
                };
                int i=0;
                // Buttons are placed left to right in the iteration order of values.
                for (T val:values) {
                    JRadioButton next = new JRadioButton(val.toString());
                    // The value has to be attached before buttons.add, because the overridden add
                    // reads it.
                    next.putClientProperty(PROPERTY_VALUE, val);
                    add(next, constraint(i++));
                    buttons.add(next);
                 }
                
                ButtonGroup group = new ButtonGroup() {
                    @Override
                    public void setSelected(ButtonModel model, boolean selected) {
                        if (selected) {
                            // the group is handed the button's model, so look up the button owning it
                            T selectedValue= null;
                            // The group receives only a ButtonModel, so the matching button is
                            // found by model identity.
                            for (JRadioButton candidate : radioButtons.values()) {
                                if (candidate.getModel() == model) {
                                    selectedValue= (T) candidate.getClientProperty(PROPERTY_VALUE);
                                }
                            }
                            for (T nextVal : radioButtons.keySet()) {
                                // Values are compared by reference, so only the selected value's
                                // button is disabled. If no model matched, selectedValue stays
                                // null and the buttons are enabled.
                                boolean enabled= nextVal!=selectedValue;
                                JRadioButton rb = radioButtons.get(nextVal);
                                // setEnabled is called only when the state actually changes.
                                if (enabled != rb.isEnabled()) {
                                    rb.setEnabled(enabled);
                                }
                            }
                        }
                        super.setSelected(model, selected);
                    }
                };
                
                // Each button joins the group before being selected, so selecting it runs the
                // group's setSelected. The button whose value is the same reference as initial
                // becomes selected and disabled; if none matches, nothing is selected.
                for (AbstractButton b : buttons) {
                    group.add(b);
                    b.setSelected(b.getClientProperty(PROPERTY_VALUE)==initial);
                }
            }
        };

        radioContainer.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        return radioContainer;
    }

}
