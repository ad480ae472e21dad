/*
 * Checklist table of leaf resource types, all included at first. Built-in types come first, then
 * the template IDs of two resource groups. It wraps a LeafTypeTableModel and answers filter
 * questions from it.
 */
package com.talnoro.ghTester.component.model.filters.editors;

import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.licence.Product;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class LeafTypeTable extends JTable {
	public LeafTypeTable() {
		List<String> typeOrder = new ArrayList<String>();
		Map<String, Boolean> dataModel = new HashMap<String, Boolean>();
		
		typeOrder.add("test_resource");
		typeOrder.add("stub_resource");
        typeOrder.add("test_template_resource");
        // The performance type row appears only when the product reports performance test support.
        if (Product.getProduct().hasPerformanceTests()) typeOrder.add("performance_test_resource");
        typeOrder.add("test_suite_resource");

        Collection<String> testDataSets = EditableResourceManagerUtils.getTemplateIDsOfGroup("Test Data Sets");
        for (String type : testDataSets) {
            typeOrder.add(type);
        }

        Collection<String> performanceProfiles = EditableResourceManagerUtils.getTemplateIDsOfGroup("Performance Profiles");
        for (String type : performanceProfiles) {
            typeOrder.add(type);
        }
		
		// Every type starts ticked, so a fresh table reports no leaf-type filter.
		for (String type : typeOrder) {
			dataModel.put(type, true);
		}
		
		setModel(new LeafTypeTableModel(typeOrder, dataModel));
		// Single selection only limits row highlighting; ticking happens through the checkbox
		// column.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	public List<String> getIncludedTypes() {
		return X_getLeafTypeModel().getIncludedTypes();
	}
	
	public void setIncludedTypes(List<String> includedLeafTypes) {
		X_getLeafTypeModel().setIncludedTypes(includedLeafTypes);
	}
	
	/**
	 * True as soon as one type is unticked; for example, with five types and four ticked, this
	 * returns true.
	 */
	public boolean useLeafTypeFilter() {
		return !X_getLeafTypeModel().isAllLeafTypesIncluded();
	}
	
	/**
	 * Goes through setValueAt, so each row fires an update and the view redraws.
	 */
	public void restoreDefaults() {
		for (int i=0; i<getModel().getRowCount(); i++) {
			getModel().setValueAt(true, i, 0);
		}
	}

	private LeafTypeTableModel X_getLeafTypeModel() {
		return (LeafTypeTableModel) getModel();
	}
}
