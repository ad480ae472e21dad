/*
 * Renders the pass-through column as a centered icon with a tooltip taken from the behaviour of
 * valid PassThroughProperties, with no text. The model-based constructor enables a row only when
 * its transition is complete and its input action leads to a SwitchActionDefinition with valid
 * properties. The no-argument constructor enables every row and is the one PassThruCellEditor uses
 * for its editing component.
 */
package com.talnoro.ghTester.stub.ui.v2.stateTransition.cellRenderers;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.ghTester.stub.ui.v2.stateTransition.StateTransitionErrorChecker;
import com.talnoro.lang.Predicate;
import com.talnoro.lang.Predicates;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.swing.DisablableTableCellRenderer;
import com.talnoro.utils.GeneralUtils;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

class PassThruCellRenderer extends DisablableTableCellRenderer {

    public PassThruCellRenderer(final StubEditorV2Model model) {
        super(new Predicate<Integer>() {
            @Override
            public boolean matches(Integer t) {
                // The row index is used directly as an index into the model's transitions list.
                EventHandler st = model.getTransitions().get(t);
                if (StateTransitionErrorChecker.isComplete(st, model.getResource().getProject())
                        && supportsPassThru(st)){
                    return true;
                }
                return false;
            }
            
            // Returns false at each missing link: no input action, no parent above the action's
            // root, or a resource that is not a SwitchActionDefinition.
            private boolean supportsPassThru(EventHandler st) {
             // Does the event action exist
                ActionDefinition inputAction = st.getInputAction();
                if (inputAction == null){
                    return false;
                }
                TestNode parent = inputAction.getRoot().getParent();
                if (parent == null){
                    return false;
                }
                // Is the event action a passthru
                TestNodeResource resource = parent.getResource();
                if(resource instanceof SwitchActionDefinition) {
                    PassThroughProperties properties = ((SwitchActionDefinition)resource).getPassThroughProperties();
                    return properties.isValid();
                }
                return false;
            }
        });
    }
    
    public PassThruCellRenderer() {
        super(Predicates.<Integer>all());
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // One renderer instance paints every cell, so alignment, text, tooltip and icon are reset
        // each time; otherwise an icon or tooltip from an earlier row would appear on cells
        // without valid properties.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setHorizontalAlignment(SwingConstants.CENTER);
        // Clears any text the superclass set from the value, leaving the cell icon-only.
        setText(null);
        setToolTipText(null);
        setIcon(null);

        if(value instanceof PassThroughProperties) {
            PassThroughProperties properties = (PassThroughProperties)value;
            if(properties.isValid()) {
                setToolTipText(properties.getBehaviour().toString());
                setIcon(getPassThruIcon(properties));
            }
        }

        return this;
    }

    /**
     * The icon is loaded through GeneralUtils from the behaviour's icon path.
     */
    private Icon getPassThruIcon(PassThroughProperties properties) {
        return GeneralUtils.getIcon(properties.getBehaviour().iconPath());
    }
}
