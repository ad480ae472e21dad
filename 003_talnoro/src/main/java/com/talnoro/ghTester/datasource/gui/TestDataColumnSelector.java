/*
 * A Swing combo box listing a data source's column names, optionally sorted and led by a blank
 * entry that means no column. Each rebuild of the list keeps the previous selection if that name
 * is still present.
 */
package com.talnoro.ghTester.datasource.gui;

import com.talnoro.ghTester.datasource.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class TestDataColumnSelector extends JComboBox {

	private boolean m_allowBlankColumn = false;

	/**
	 * The model holds this very instance as its blank entry, so isNoColumnSelected and
	 * getSelectedColumn can compare by identity.
	 */
	private static final String NO_SELECTION = "";

	private final Comparator<String> m_comparator;

	private TestDataColumnSelector(final Comparator<String> comparator, final boolean allowBlankColumn, final DataSource testDataSet) {
		m_allowBlankColumn = allowBlankColumn;
		m_comparator = comparator;

		updateModel(testDataSet);
	}

	/**
	 * The constructor is private and is only called from here, so every selector carries the blank
	 * entry at index 0.
	 */
	public static TestDataColumnSelector newAllowBlank(final Comparator<String> comparator, DataSource tds){
		return new TestDataColumnSelector(comparator, true, tds);
	}

	public static TestDataColumnSelector newAllowBlank(){
		return newAllowBlank(null, null);
	}

	public static TestDataColumnSelector newAllowBlank(final Comparator<String> comparator){
		return newAllowBlank(comparator, null);
	}

	public void updateModel(DataSource testDataSet) {
		Object selected = getSelectedItem();
		int indexToSelect = 0;
		DefaultComboBoxModel model = new DefaultComboBoxModel();

		if (m_allowBlankColumn) {
			model.addElement(NO_SELECTION);
		}
		if (testDataSet != null){
			List<String> columns = new ArrayList<String>(testDataSet.getColumns());
			if (m_comparator != null) {
				Collections.sort(columns, m_comparator);
			}
			for (int i = 0; i < columns.size(); i++) {
				String colName = columns.get(i);
				model.addElement(colName);
				if (colName.equals(selected)) {
					// Example: blank allowed, sorted columns [a, b, c], old selection "b" at i = 1
					// gives index 2. With no match the index stays 0, which is the blank entry or
					// the first column.
					indexToSelect = m_allowBlankColumn ? (i + 1) : i;
				}
			}
		}
		super.setModel(model);

		// An empty model has no index 0 to select, which happens only when blank is not allowed
		// and no columns were added.
		if (model.getSize() > 0) {
			setSelectedIndex(indexToSelect);
		}
	}

	public boolean isNoColumnSelected() {
        if(getSelectedItem() == NO_SELECTION) { return true; }
        return false;
	}

	public String getSelectedColumn() {
        String column =(String)getSelectedItem();
        if(column == NO_SELECTION) { throw new IllegalStateException("No column has been selected"); }
        return column;
	}

	@Override
	public void setModel(ComboBoxModel mdl) {
		super.setModel(mdl);
	}

	public void setSelectedColumn(String groupDataById) {
		// Null maps to the blank entry only when there is one. Otherwise no element equals null,
		// and the selection is left unchanged.
		if (m_allowBlankColumn && groupDataById == null) {
			groupDataById = NO_SELECTION;
		}

		for (int i = 0; i < getModel().getSize(); i++) {
			if (getModel().getElementAt(i).equals(groupDataById)) {
				setSelectedIndex(i);
				break;
			}
		}
	}

}
