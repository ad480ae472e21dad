/*
 * Shows the probe timing fields above a scrollable ProbeTree. getValue takes a fresh settings
 * object from the timing panel and attaches the tree's probe usage map to it, and setValue splits
 * a scenario's probe settings back into the two. The timing panel is built with a null change
 * property, so it fires no change events.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.gui.resourceviewer.probetree.ProbeTree;
import com.talnoro.ghTester.project.core.Project;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ScenarioProbePanel extends JPanel  {
	
	private ProbeTree m_tree;

	private final Project m_project;
	private final ScenarioProbeTimingPanel m_timingPanel;
	private final List<String> m_monitorableDependencyIDs;

	public ScenarioProbePanel(Project proj, Set<String> monitorableDependencyIDs) {
		m_project = proj;
		// The ID set is copied into a list because that is the form the ProbeTree constructor
		// takes in X_buildGUI.
		m_monitorableDependencyIDs = new ArrayList<String>(monitorableDependencyIDs);
		m_timingPanel = new ScenarioProbeTimingPanel(null);
		X_buildGUI();
	}

	public ScenarioProbeSettings getValue() {
		ScenarioProbeSettings value = m_timingPanel.getValue();
		// The timing panel creates a new settings object on each call, so setting the map here
		// changes no stored object.
		value.setProbeUsageMap(m_tree.getValue());
		return value;
	}

	public void setValue(Scenario s) {
		m_timingPanel.setValue(s.getProbeSettings());
		m_tree.setValue(s.getProbeSettings().getProbeUsageMap());
	}
	
	private void X_buildGUI() {
		m_tree = new ProbeTree(m_project, m_monitorableDependencyIDs);
		setLayout( new BorderLayout() );
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		add(m_timingPanel, BorderLayout.NORTH);
		
		final JScrollPane scrollPane =  new JScrollPane(m_tree);
		add(scrollPane, BorderLayout.CENTER);
		
	}

}
