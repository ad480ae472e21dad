/*
 * Edits an event-handler row's pass-through settings through a dialog instead of an in-cell
 * control. Editing is allowed only when the selected handler's input action has a root whose
 * parent node holds a SwitchActionDefinition with valid pass-through properties; after that the
 * shared click and key rules apply. The editor component is a PassThruCellRenderer, and clicking
 * it opens the dialog. OK stores the edited properties and stops editing, so the table reads them
 * through getCellEditorValue, while any other choice cancels the edit.
 */
package com.talnoro.ghTester.stub.ui.v2.eventHandler.cellRenderers;

import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.passthrough.PassThroughEditorPanel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.eventHandler.EventHandlerTable;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Edits {@link PassThroughProperties} in the event table.
 *
 */
class PassThruCellEditor extends TransitionTableDefaultCellEditor {

	private final TagDataStore store;
	/**
	 * The value being edited. It is set when the editor component is created, replaced with the
	 * dialog's result on OK, and returned as the editor value.
	 */
	private PassThroughProperties properties;

	/**
	 *
	 * Constructor
	 *
	 * @param table
	 *            - {@link EventHandlerTable.EventHandlerTableComponent}
	 * @param project
	 *            - {@link Project}
	 * @param store
	 *            - {@link TagDataStore}
	 */
	public PassThruCellEditor(EventHandlerTable.EventHandlerTableComponent table, Project project, TagDataStore store) {
		super(table, project);
		this.store = store;
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		EventHandler selectedItem = getTable().getSelectedTransition();
		// No selected handler, or one without an input action, is not editable; a root with no
		// parent is rejected too.
		if (selectedItem != null && selectedItem.getInputAction() != null) {
			TestNode parent = selectedItem.getInputAction().getRoot().getParent();
			if (parent == null) {
				return false;
			}
			TestNodeResource resource = parent.getResource();
			if (resource instanceof SwitchActionDefinition) {
				PassThroughProperties properties = ((SwitchActionDefinition) resource).getPassThroughProperties();
				if (properties.isValid()) {
					return super.isCellEditable(anEvent);
				}
			}
		} else {
			return false;
		}

		return false;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

		// Cells whose value is not PassThroughProperties get no editor component.
		if (value instanceof PassThroughProperties) {
			// rendered with focus while editing
			Component component = new PassThruCellRenderer().getTableCellRendererComponent(table, value, isSelected, true, row, column);
			this.properties = (PassThroughProperties) value;

			// Add behaviour
			component.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					PassThroughProperties newProps = getUserConfirmedProperties(table, PassThruCellEditor.this.properties,
							PassThruCellEditor.this.store);
					// A null result means the dialog was not confirmed, so the edit is cancelled
					// and the cell keeps its old value.
					if (newProps != null) {
						PassThruCellEditor.this.properties = newProps;
						PassThruCellEditor.this.fireEditingStopped();
					} else {
						PassThruCellEditor.this.fireEditingCanceled();
					}
				}
			});

			return component;
		}

		return null; // Not editable
	}

	@Override
	public Object getCellEditorValue() {
		return this.properties;
	}

	/**
	 *
	 * @param parent
	 *            - parent component
	 * @param properties
	 *            - {@link PassThroughProperties}
	 * @param store
	 *            - {@link TagDataStore}
	 * @return {@link PassThroughProperties}
	 */
	private static PassThroughProperties getUserConfirmedProperties(Component parent, PassThroughProperties properties,
			TagDataStore store) {
		PassThroughEditorPanel panel = new PassThroughEditorPanel(properties, store);
		// Only OK_OPTION counts as confirmation; Cancel or closing the dialog yields null.
		if (JOptionPane.showConfirmDialog(parent, panel, GHMessages.PassThroughPanel_passthroughConfiguration,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			// The result is built from the panel's inputs, and apply runs only after OK.
			return panel.apply();
		}

		return null;
	}
}
