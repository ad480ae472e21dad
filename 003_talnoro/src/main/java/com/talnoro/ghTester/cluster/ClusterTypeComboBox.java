/*
 * A combo box listing every ClusterType in ClusterTypeRegistry, sorted by name with a
 * locale-sensitive comparison and shown by name. Instances come from create, which fixes the
 * comparator. The list is read from the registry once, at construction. A selection can be set
 * either by type object or by id, with the id looked up in the registry.
 */
package com.talnoro.ghTester.cluster;

import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ClusterTypeComboBox extends JComboBox {
	
	private static final Comparator<ClusterType> DEFAULT_COMPARATOR = new Comparator<ClusterType>() {
		@Override
		public int compare(ClusterType o1, ClusterType o2) {
			return LocaleSensitiveStringComparator.compare(o1.getName(), o2.getName());
		}
	};
	
	/**
	 * Shows a null value as empty text instead of calling getName on it.
	 */
	private static final ListCellRenderer CLUSTER_TYPE_RENDERER = new DefaultListCellRenderer() {
		@Override
		public Component getListCellRendererComponent(
				JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			
			String clusterTypeName = "";
			if (value != null) {
				clusterTypeName = ((ClusterType)value).getName();
			}
			
			return super.getListCellRendererComponent(list, clusterTypeName, index, isSelected, cellHasFocus);
		}
	};
	
	private ClusterTypeComboBox(Comparator<ClusterType> typeComparator) {
		List<ClusterType> sortedTypes = X_getAllTypesSorted(typeComparator);
		setModel(new DefaultComboBoxModel(sortedTypes.toArray()));
		setRenderer(CLUSTER_TYPE_RENDERER);
		
	}

	public ClusterType getSelectedType() {
		return (ClusterType)getSelectedItem();
	}
	
	public void setSelectedType(ClusterType type) {
		// Matching uses ClusterType's equals, which that class does not override, so only the
		// registry's own instances select an item.
		setSelectedItem(type);
	}
	
	public void setSelectedType(String clusterTypeId) {
		// An unknown id gives null from the registry.
		setSelectedType(ClusterTypeRegistry.getInstance().getType(clusterTypeId));
	}
	
	public static ClusterTypeComboBox create() {
		return new ClusterTypeComboBox(DEFAULT_COMPARATOR);
	}
	
	private List<ClusterType> X_getAllTypesSorted(Comparator<ClusterType> comparator) {
		List<ClusterType> sortedList = new ArrayList<ClusterType>(ClusterTypeRegistry.getInstance().getAllTypes());
		Collections.sort(sortedList, comparator);
		return sortedList;
	}



}
