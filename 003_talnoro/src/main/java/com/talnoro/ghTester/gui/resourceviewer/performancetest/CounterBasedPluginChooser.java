/*
 * Lets the user pick a counter from a sortable table, and reports the unique name of that
 * counter's plugin as the selected ID. The constructor first collects counters from the plugin
 * repository and drops those whose plugin names match any of four substrings. It then wraps them
 * in a table model and a TableSorter, and the JTable uses the sorter as its model. A selection
 * listener keeps the description text area below the table in step with the chosen row.
 */
package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghviewer.dictionary.IDictionaryFactory;
import com.talnoro.ghviewer.dictionary.IDictionaryPluginCounter;
import com.talnoro.utils.genericGUI.table.TableSorter;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class CounterBasedPluginChooser implements PluginChooser {
	
	// Data model
	private List<IDictionaryPluginCounter> m_counters;
	
	// GUI
	private final CounterTableModel m_counterTableModel;
	private final TableSorter m_tableSorter;
	private final JTable m_jtCounters;
	private final JTextArea m_jtDescription = new JTextArea();
	
	private final JPanel m_mainComponent;
	
	//****************************************************************************
	//	Constructor
	//****************************************************************************
	
	public CounterBasedPluginChooser(IDictionaryFactory dictionaryFactory) {
				
		// Build the data model, then create and configure the GUI components
		
		X_buildModel(dictionaryFactory);
		
		// X_buildModel must already have filled m_counters, because the table model keeps that
		// same list rather than a copy.
		m_counterTableModel = new CounterTableModel(m_counters);
		m_tableSorter = new TableSorter(m_counterTableModel);
		
		// The tooltip reads the cell under the mouse through the sorter and casts it to String.
		// Outside any cell it returns null, and then no tooltip is shown.
		m_jtCounters = new JTable(m_tableSorter) {

			/* Override to capture any tooltips */
			public String getToolTipText(MouseEvent e) {
	        java.awt.Point p = e.getPoint();
	            int rowIndex = rowAtPoint(p);
	            int colIndex = columnAtPoint(p);

	            if (rowIndex != -1 && colIndex != -1) {
	                return (String)m_jtCounters.getModel().getValueAt(rowIndex,colIndex);
	            }
	          return null;
	       }
		};
		
		m_jtCounters.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				// we don't care which row is newly selected - we just want to update the description
				X_updateDescription();
			}
		});
		
		
		// Column 0 is the counter's friendly name, so rows start sorted by name in ascending
		// order.
		m_tableSorter.setSortingStatus(0, TableSorter.ASCENDING);
		m_tableSorter.setTableHeader(m_jtCounters.getTableHeader());		
		// Single selection allows at most one selected row, which matches the exactly-one-row
		// check in getSelectedID.
		m_jtCounters.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// A single filling column. The rows are the table (filling), a 5-pixel gap, and the
		// description at its preferred height; these match the "0,0" and "0,2" cell strings below.
		m_mainComponent = new JPanel(new TableLayout(new double[][]{{TableLayout.FILL},{TableLayout.FILL, 5, TableLayout.PREFERRED}}));
		
		JScrollPane countersPane = new JScrollPane(m_jtCounters);

		// Three visible rows with line wrapping keep long descriptions within the panel's width.
		m_jtDescription.setRows(3);
		m_jtDescription.setLineWrap(true);
		JPanel descriptionPanel = new JPanel(new BorderLayout());
		descriptionPanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.CounterBasedPluginChooser_description),
                BorderFactory.createEmptyBorder(8, 8, 8, 8)));
		descriptionPanel.add(new JScrollPane(m_jtDescription), BorderLayout.CENTER);
		
		m_mainComponent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		m_mainComponent.add(countersPane, "0,0");
		m_mainComponent.add(descriptionPanel, "0,2");
		
		// At this point no row is selected yet, so this call sets the description to an empty
		// string.
		X_updateDescription();
		
	}
	

	/**
	 * parentComponent is not used; every call returns the same panel.
	 */
	@Override
	public Component getComponent(Component parentComponent) {
		return m_mainComponent;
	}

	@Override
	public String getDisplayName() {
		return GHMessages.CounterBasedPluginChooser_counter;
	}

	/**
	 * Column 3 is not displayed, because the model reports two columns, but the model answers it
	 * with the counter object. The table's selected row is passed to the sorter. The method
	 * returns null unless exactly one row is selected.
	 */
	@Override
	public String getSelectedID() {
		if (m_jtCounters.getSelectedRowCount() == 1) {
			IDictionaryPluginCounter counter = (IDictionaryPluginCounter) m_tableSorter.getValueAt(m_jtCounters.getSelectedRow(), 3);
			return counter.getPlugin().getUniqueName();
		}
		
		return null;
	}

	/**
	 * Updates the description panel with a description from the selected
	 * counter
	 */
	private void X_updateDescription() {
		// Column -1 is another hidden column, and the model answers it with the counter itself.
		if (m_jtCounters.getSelectedRowCount() > 0) {
			IDictionaryPluginCounter counter = (IDictionaryPluginCounter) m_jtCounters.getModel().getValueAt(m_jtCounters.getSelectedRow(), -1);

			m_jtDescription.setText(counter.getDescription());
		} else {
			m_jtDescription.setText("");
		}
	}
	
	
	/**
	 * Initialise the data models
	 */
		private void X_buildModel(IDictionaryFactory dictionaryFactory) {
				
		m_counters = new ArrayList<IDictionaryPluginCounter>();
		
		for (IDictionaryPluginCounter counter: dictionaryFactory.getPluginRepository().getAllCounters()) {
			// The match is case-sensitive. A plugin named MyTesterPlugin is skipped because it
			// contains Tester, while one named mytester is kept, because it contains none of the
			// four strings.
			if(counter.getPlugin().getUniqueName().contains("Tester") || 
					counter.getPlugin().getUniqueName().contains("ghtester") ||
					counter.getPlugin().getUniqueName().contains("testengine") ||
					counter.getPlugin().getUniqueName().contains("LogValue"))
				continue;
			m_counters.add(counter);
		}
	}
	
	/**
	 * Maps each counter in the list to one row. Only columns 0 and 1 are displayed. Columns 2, 3
	 * and -1 are reached only through direct getValueAt calls, and any other column index returns
	 * null.
	 */
	private class CounterTableModel extends AbstractTableModel {
		private final List<IDictionaryPluginCounter> m_underlyingModel;

		public CounterTableModel(List<IDictionaryPluginCounter> counters) {
			m_underlyingModel = counters;
		}

		
		@Override
		public int getColumnCount() {
			return 2;
		}
		
		@Override
		public int getRowCount() {
			return m_underlyingModel.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			
			IDictionaryPluginCounter counter = m_underlyingModel.get(rowIndex);

			switch (columnIndex) {
			case -1:
				return counter;
			case 0:
				return counter.getFriendlyName();
			case 1:
				return counter.getPlugin().getFriendlyName();
			case 2:
				return counter.getDescription();
			case 3:
				return counter;
			}

			return null;
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName(final int column) {
			switch (column) {
			case 0:
				return GHMessages.CounterBasedPluginChooser_name;
			case 1:
				return GHMessages.CounterBasedPluginChooser_type;
			case 2:
				return GHMessages.CounterBasedPluginChooser_description;
			}

			return null;
		}

	}

}
