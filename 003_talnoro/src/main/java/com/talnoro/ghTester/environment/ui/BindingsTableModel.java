/*
 * Table model listing one row per logical application item alongside the physical item the
 * environment binds it to. The rows are rebuilt from scratch at construction and again on every
 * item event from the application model. Events arrive through a listener wrapped by
 * IApplicationModelListeners.inEventDispatchThread, and dispose unregisters that listener. Columns
 * 0 and 1 both show the logical item, and column 2 shows the physical one.
 */
package com.talnoro.ghTester.environment.ui;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListeners;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.nls.GHMessages;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class BindingsTableModel extends AbstractTableModel {

	/**
	 * the application model
	 */
	private final IApplicationModel m_model;

	/**
	 * the environment model
	 */
	private final Environment m_environment;

	/**
	 * the model entries
	 */
	private List<BindingsModel> m_values = new ArrayList<BindingsModel>();

	/**
	 * the application model listener
	 */
	private final IApplicationModelListener m_listener;

	/**
	 * Construct a table model for the bindings
	 * 
	 * @param model
	 *            the application model
	 * @param environment
	 *            the environment
	 */
	public BindingsTableModel(IApplicationModel model, Environment environment) {
		this.m_model = model;
		this.m_environment = environment;

		m_listener = IApplicationModelListeners.inEventDispatchThread(new IApplicationModelListener() {
			@Override
			public void applicationItemEvent(ApplicationModelEvent e) {
				X_populateModel();
			}
		});

		// Registers for item events on all items, so any item change in the application model
		// triggers a full rebuild of the rows.
		m_model.addListener(m_listener, IApplicationModel.EVENTS_WITH_ITEM, IApplicationModel.ALL_ITEMS);

		// Initial fill; without it, the table would stay empty until the first model event.
		X_populateModel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object toReturn = null;

		// Out-of-range rows or columns give null instead of throwing. Column -1 returns the whole
		// BindingsModel row, e.g. getValueAt(0, -1) gives the first entry.
		if (rowIndex < m_values.size() && columnIndex < getColumnCount()) {
			BindingsModel entry = m_values.get(rowIndex);

			switch (columnIndex) {
			case -1:
				toReturn = entry;
				break;
			case 0: // the type column also uses the logical item
				toReturn = entry.getLogicalValue();
				break;
			case 1:
				toReturn = entry.getLogicalValue();
				break;
			case 2:
				toReturn = entry.getPhysicalValue();
				break;
			default:
				toReturn = null;
				break;
			}
		}
		return toReturn;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setValueAt(Object object, int rowIndex, int columnIndex) {

		// Only columns 1 and 2 change the row, and the value is cast to IApplicationItem; any
		// other column still fires a cell update without changing anything.
		BindingsModel model = m_values.get(rowIndex);

		switch (columnIndex) {
		case 1:
			model.setLogicalValue((IApplicationItem) object);
			break;
		case 2:
			model.setPhysicalValue((IApplicationItem) object);
			break;
		}

		fireTableCellUpdated(rowIndex, columnIndex);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		boolean toReturn = false;

		if (columnIndex == 2 || columnIndex == 3) {
			toReturn = true;
		} else {
			toReturn = super.isCellEditable(rowIndex, columnIndex);
		}

		return toReturn;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getColumnName(int column) {
		String toReturn = null;

		switch (column) {
		case 0:
			toReturn = GHMessages.BindingsTableModel_type;
			break;
		case 1:
			toReturn = GHMessages.BindingsTableModel_logical;
			break;
		case 2:
			toReturn = GHMessages.BindingsTableModel_physical;
			break;
		}
		return toReturn;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {

		// Each column reports a comparator class from EnvironmentBindingsComponent rather than the
		// type of its values; any other column gives null.
		switch (columnIndex) {
		case 0:
			return EnvironmentBindingsComponent.LogicalItemTypeComparator.class;
        case 1:
			return EnvironmentBindingsComponent.LogicalItemNameComparator.class;
        case 2:
			return EnvironmentBindingsComponent.PhysicalItemNameComparator.class;
        default:
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getColumnCount() {
		return 3;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getRowCount() {
		synchronized (m_values) {
			return m_values.size();
		}
	}

	/**
	 * Populate the table from the application model and the environment bindings
	 */
	private void X_populateModel() {
		// The environment is final, so when it is null the rows are never built and the table
		// stays empty.
		if (m_environment != null) {
			List<BindingsModel> values = new ArrayList<BindingsModel>();
			for (IApplicationItem logical : X_getLogicalComponents()) {

				// The physical item is found by asking the environment for the binding of the
				// logical item's ID, then looking that binding up in the application model.
				values.add(new BindingsModel(logical, m_model.getItem(m_environment.getBinding(logical.getID()))));

			}
			// A new list replaces the old one as a whole before fireTableDataChanged, so the table
			// never shows a half-built set of rows.
			this.m_values = values;
			fireTableDataChanged();
		}

	}

	/**
	 * @return the entries
	 */
	public List<BindingsModel> getEntries() {
		// Returns the list currently held; the next rebuild replaces it, so a reference kept by a
		// caller stops tracking the table.
		return m_values;
	}

	private List<IApplicationItem> X_getLogicalComponents() {
		List<IApplicationItem> items = new ArrayList<IApplicationItem>();
		{
			DomainModelManager inst = DomainModelManager.getInstance();
			// Collects each logical type that any physical type can bind to, once each and in
			// first-seen order. E.g. physical types binding [A, B] and [B, C] give [A, B, C], and
			// then all items of A, then of B, then of C are added.
			List<String> types = new ArrayList<String>();
            Iterable<String> physicalTypes = inst.getPhysicalTypes();
            for (String physicalType : physicalTypes) {
            	Iterable<String> logicalBindingTypes = inst.getLogicalBindingTypes( physicalType );
                for (String logicalType : logicalBindingTypes) {
                	if( !types.contains( logicalType )) {
                		types.add( logicalType );
                	}
                }
            }
            
            for( String resourceType : types ) {
                items.addAll( m_model.getItemsOfType( resourceType ) );
            }
		}

		return items;
	}

	public void dispose() {
		// Unregisters the listener added in the constructor; until this is called, the application
		// model keeps a reference to this model and rebuilds it on every item event.
		m_model.removeListener(m_listener);
	}

}
