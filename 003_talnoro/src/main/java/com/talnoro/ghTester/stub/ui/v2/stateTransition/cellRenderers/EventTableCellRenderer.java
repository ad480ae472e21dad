/*
 * Draws the event column of the transition table using a TransitionDisplayValues built from the
 * row's transition and the project, which supplies the tooltip, text and icon. When the display
 * values describe an EVENT component the text is prefixed with the transition's actor.
 */
package com.talnoro.ghTester.stub.ui.v2.stateTransition.cellRenderers;

import ca.odell.glazedlists.swing.EventTableModel;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.stateTransition.TransitionDisplayValues;
import com.talnoro.passthrough.PassThroughProperties;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the event cell from the row's whole EventHandler rather than from the cell value.
 */
final class EventTableCellRenderer extends DefaultTableCellRenderer {

    private final Project project;

    public EventTableCellRenderer(Project project) {
        this.project = project;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Passing null as the value leaves the superclass to apply selection and focus styling
        // only; the text, tooltip and icon are all set below.
        Component rval = super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        // The cast requires the table's model to be an EventTableModel whose elements are
        // EventHandler instances; any other model throws ClassCastException.
        EventHandler transition = (EventHandler)((EventTableModel<?>)table.getModel()).getElementAt(row);

        final TransitionDisplayValues values = new TransitionDisplayValues(transition, this.project);
        // For an EVENT component the text joins actor and display text with a dot, so actor "A"
        // and text "b" show as "A.b"; other component types show the display text alone.
        if(values.getComponentType() == PassThroughProperties.ComponentType.EVENT) {
            setToolTipText(values.getTooltip());
            setText(transition.getActor()+"."+values.getText());
            setIcon(values.getIcon());
        }
        else {
            setToolTipText(values.getTooltip());
            setText(values.getText());
            setIcon(values.getIcon());
        }

        // The component returned by the superclass is this renderer, so the text, tooltip and icon
        // set above are what gets painted.
        return rval;
    }
}
