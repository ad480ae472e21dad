/*
 * Renders a row's event cell from the EventHandler at that row, ignoring the value the table
 * passes in. The text, tooltip and icon all come from EventHandlerDisplayValues, and event-type
 * components get the actor as a prefix.
 */
package com.talnoro.ghTester.stub.ui.v2.eventHandler.cellRenderers;

import ca.odell.glazedlists.swing.EventTableModel;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.eventHandler.EventHandlerDisplayValues;
import com.talnoro.passthrough.PassThroughProperties;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/*
 * A renderer for event handlers in the event list table
 *
 */
final class EventTableCellRenderer extends DefaultTableCellRenderer {
	private final Project project;

	public EventTableCellRenderer(Project project) {
		this.project = project;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {

		// Null is passed as the value so the default label gets no text of its own. The superclass
		// still applies selection and focus colours.
		Component rval = super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);

		// The row index is looked up directly in the model, so the table's model must be a Glazed
		// Lists EventTableModel holding EventHandler elements, or these casts throw.
		EventHandler transition = (EventHandler) ((EventTableModel<?>) table.getModel()).getElementAt(row);

		EventHandlerDisplayValues values = new EventHandlerDisplayValues(transition, this.project);

		if (values.getComponentType() == PassThroughProperties.ComponentType.EVENT) {
			setToolTipText(values.getTooltip());
			// For example, an actor whose string form is "Shop" with display text "Order" renders
			// as "Shop.Order".
			setText(transition.getActor() + "." + values.getText()); //$NON-NLS-1$
			setIcon(values.getIcon());
		} else {
			setToolTipText(values.getTooltip());
			setText(values.getText());
			setIcon(values.getIcon());
		}

		return rval;
	}

}
