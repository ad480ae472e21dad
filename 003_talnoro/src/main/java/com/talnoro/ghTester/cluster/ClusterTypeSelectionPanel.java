/*
 * Wraps a ClusterTypeComboBox and keeps it in step with a ClusterModel's type in both directions.
 * A user selection calls setType, and a model type change reselects the combo box. Only
 * clusterTypeChanged acts; the other two callbacks are empty.
 */
package com.talnoro.ghTester.cluster;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JPanel;

public class ClusterTypeSelectionPanel extends JPanel implements ClusterModelListener, ItemListener {
	
	private final ClusterTypeComboBox m_jcbClusterType;
	private final ClusterModel m_model;

	public ClusterTypeSelectionPanel(ClusterModel model) {
		m_model = model;
		m_jcbClusterType = ClusterTypeComboBox.create();
		m_jcbClusterType.setSelectedType(model.getType());
		X_layoutPanel();
		// Both listeners are attached after the initial selection, so showing the model's current
		// type does not write it back to the model.
		model.addClusterModelListener(this);
		m_jcbClusterType.addItemListener(this);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only SELECTED is acted on; the DESELECTED event for the previous item is ignored.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			m_model.setType(m_jcbClusterType.getSelectedType());
		}
	}

	@Override
	public void clusterTypeChanged(ClusterType oldType, ClusterType newType) {
		m_jcbClusterType.setSelectedType(newType);
	}

	@Override
	public void clusteredResourcesChanged(Collection<String> oldResources, Collection<String> newResources) {
	}

	@Override
	public void clusterNameChanged(String oldName, String newName) {
	}
	
	private void X_layoutPanel() {
		setLayout(new BorderLayout());
		add(m_jcbClusterType, BorderLayout.CENTER);
	}

}
