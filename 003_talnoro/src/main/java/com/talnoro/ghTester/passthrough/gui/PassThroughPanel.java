/*
 * Shows a two-column table of switch actions, one row per action: the first column shows display
 * text for the action's pass-through component, the second its pass-through configuration, which
 * is edited in a modal dialog. The panel keeps its own list of actions, and the table model,
 * renderer and editor all index that list by row. Because of this, setActions must reset the
 * model's per-row cache and fire a data change whenever the list is replaced. The model builds
 * each row's display values on first read and caches them. The renderer writes the behaviour name
 * with optional display text, or a not-supported message.
 */
package com.talnoro.ghTester.passthrough.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.passthrough.PassThroughEditorPanel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.eventHandler.EventHandlerDisplayValues;
import com.talnoro.passthrough.BehaviourProperties;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public final class PassThroughPanel extends JPanel {

	/**
	 * Filtered list shared by the model, renderer and editor; row i of the table always refers to
	 * element i.
	 */
	private final List<SwitchActionDefinition> actions;
	private final Project project;
    private PassThroughTableModel tableModel;
    /**
     * Number of table rows that the initial viewport height is sized to show.
     */
    private final int minRowHeight = 3;

	/**
	 * Builds the table before loading actions, so getModel first creates the model with an empty
	 * cache, which setActions then resizes.
	 */
	public PassThroughPanel(List<? super SwitchActionDefinition> actions, Project project) {
		super(new BorderLayout());
		this.project = project;
		this.actions = new ArrayList<>();
		init();
		setActions(actions);
	}

	/**
	 * Keeps only elements that are SwitchActionDefinition instances and drops others silently, so
	 * a list of three with one other object yields two rows. The cache is reset before the change
	 * event so that rows are never read against a cache of the old size.
	 */
	public void setActions(List<? super SwitchActionDefinition> actions) {
		this.actions.clear();
		for(Object o : actions) {
			if(o instanceof SwitchActionDefinition) {
				this.actions.add((SwitchActionDefinition) o);
			}
		}
		getModel().update();
		getModel().fireTableDataChanged();
	}

	/**
	 * Empties the shared list only; the table model is not refreshed here.
	 */
	public void dispose() {
		actions.clear();
	}

	/**
	 * Creates the model on first use and returns the same instance afterwards; init relies on this
	 * because it runs before anything else creates it.
	 */
	private PassThroughTableModel getModel() {
	    return tableModel = tableModel != null ? tableModel : new PassThroughTableModel();
	}

    private void init() {
        this.setBorder(BorderFactory.createTitledBorder(GHMessages.PassThroughPanel_passThrough));

		JTable table = new JTable(getModel());
		// Column 1 holds the PassThroughProperties object, so it gets the dialog-based editor and
		// a renderer that turns the properties into text.
		table.getColumnModel().getColumn(1).setCellEditor(new ValueCellEditor());
        table.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                    int row, int column) {
                // Reads the action by row instead of using value; valid properties show the
                // behaviour name, plus " - " and the display text when that text is not blank.
                PassThroughProperties ptP = actions.get(row).getPassThroughProperties();
                String text;
                if (ptP.isValid()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(ptP.getBehaviour().toString());
                    BehaviourProperties behaviourHelper = ptP.getBehaviourProperties();
                    String displayText = behaviourHelper.getDisplayText();
                    if(!StringUtils.isBlankOrNull(displayText)) {
                        sb.append(" - ");
                        sb.append(displayText);
                    }
                    text = sb.toString();
                } else {
                    text = GHMessages.PassThroughPanel_notSupported;
                }

                return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
            }

        });
		// Keeps the preferred width but sets the height to three rows, and reuses that size as the
		// scroll pane's minimum.
		table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredScrollableViewportSize().width, table.getRowHeight() * minRowHeight));
        JScrollPane comp = new JScrollPane(table);
        comp.setMinimumSize(table.getPreferredScrollableViewportSize());
		this.add(comp, BorderLayout.CENTER);
    }





	private final class PassThroughTableModel extends AbstractTableModel {
	    /**
	     * Per-row cache sized to actions by update; null entries are filled on first read.
	     */
	    private EventHandlerDisplayValues[] displayValues;

	    PassThroughTableModel() {
	        update();
	    }

		private EventHandlerDisplayValues getDisplayValues(int rowIndex) {
		    PassThroughProperties passThroughProperties = actions.get(rowIndex).getPassThroughProperties();
		    // Builds the display values from the component type and id at most once per row, until
		    // update discards the cache.
		    return displayValues[rowIndex] = displayValues[rowIndex] != null ? displayValues[rowIndex] : new EventHandlerDisplayValues(
		            passThroughProperties.getComponentType(),
		            passThroughProperties.getComponentId(),
		            project);
        }

        /**
         * Must run whenever the actions list changes size, otherwise getDisplayValues could index
         * past the end of the array.
         */
        public void update() {
	        displayValues = new EventHandlerDisplayValues[actions.size()];
        }

        @Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			PassThroughProperties passThroughProperties = actions.get(rowIndex).getPassThroughProperties();

			EventHandlerDisplayValues displayValues = getDisplayValues(rowIndex);
			switch(columnIndex) {
			case 0:
				return displayValues.getText();
			case 1:
				// Returns the properties object itself; the renderer computes the text that is
				// shown.
				return passThroughProperties;
			default:
				return null;
			}
		}

		@Override
		public int getRowCount() {
			return actions.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			switch(column) {
			case 0:
				return GHMessages.PassThroughPanel_operation;
			case 1:
				return GHMessages.PassThroughPanel_configuration;
			default:
				return super.getColumnName(column);
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 1;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	    	PassThroughProperties passThroughProperties = actions.get(rowIndex).getPassThroughProperties();
			// Only column 1 writes back; any other column index is ignored.
			switch(columnIndex) {
			case 1:
				passThroughProperties.setBehaviour((PassThroughBehaviour) aValue);
				break;
			}
		}
	}

	/**
	 * Editing runs a modal OK/Cancel dialog from inside getTableCellEditorComponent rather than
	 * placing an editor component in the cell.
	 */
	private class ValueCellEditor extends AbstractCellEditor implements TableCellEditor {

		/**
		 * Behaviour properties captured before the dialog opens; getCellEditorValue returns them.
		 */
		private BehaviourProperties lastProperties;

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			SwitchActionDefinition action = actions.get(row);
			PassThroughProperties passThroughProperties = action.getPassThroughProperties();
			// Invalid properties open no dialog and leave lastProperties unchanged.
			if (passThroughProperties.isValid()) {
				lastProperties = passThroughProperties.getBehaviourProperties();

				final PassThroughEditorPanel panel = new PassThroughEditorPanel(
						passThroughProperties, action.getTagDataStore());
				// Deferred so that focus moves to the editor panel once the dialog is showing.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						panel.requestFocus();
					}
				});
				boolean result = JOptionPane.showConfirmDialog(table,
						panel,
						GHMessages.PassThroughPanel_passthroughConfiguration,
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;

				// Only OK replaces the action's properties with the result of panel.apply();
				// Cancel or closing the dialog leaves them as they were.
				if (result) {
					action.setPassThroughProperties(panel.apply());
				}

				// After the dialog closes, focus is handed back to the enclosing panel once the
				// current event has finished.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						PassThroughPanel.this.requestFocus();
					}
				});
			}

			return null;
		}

		@Override
		public Object getCellEditorValue() {
			return lastProperties;
		}

	}
}
