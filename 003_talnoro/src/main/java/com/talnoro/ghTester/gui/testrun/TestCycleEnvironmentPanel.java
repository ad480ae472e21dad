/*
 * Lets the user choose which environments a test cycle association covers: either all of them
 * through one checkbox, or a checked subset from a list. setTestRunAssociation rebuilds the list
 * from the environment registry held by TestCycleManager and ticks the entries whose ids appear in
 * the association. It also syncs the all-environments box, whose listener disables the list while
 * the box is selected. isValidInput, isAllEnvironemnts and getEnvironments read the choices back
 * as ids. EnvironmentEntry pairs each id with its display name for the list.
 */
package com.talnoro.ghTester.gui.testrun;

import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testrun.TestCycleAssociationDefinition;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.utils.genericGUI.checkboxlist.CheckBoxList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.CollationKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TestCycleEnvironmentPanel {
	private JPanel m_panel = new JPanel();
	private JCheckBox m_allEnvironments;
	private CheckBoxList m_envList;
	/**
	 * Captured once when the panel is built; when it is null, every reload produces an empty list.
	 */
	private EnvironmentRegistry m_environmentRegistry = TestCycleManager.getInstance().getEnvironmentRegistry();
	
	public TestCycleEnvironmentPanel(TestCycleAssociationDefinition def) {
		X_initUI(def);
	}

	private void X_initUI(TestCycleAssociationDefinition def) {
		m_panel.setBorder( BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(GHMessages.TestCycleEnvironmentPanel_environment),  
			    BorderFactory.createEmptyBorder(0, 5, 5, 5))
			                 
			    );
		m_allEnvironments = new JCheckBox(GHMessages.TestCycleEnvironmentPanel_allEnv);
		m_allEnvironments.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				X_enableEnvironmentList();
			}
		});
		
		m_envList = new CheckBoxList();
		// The constructor fills the list through the same method callers use later to reload it,
		// so both paths apply the same defaults.
		setTestRunAssociation(def);

		m_panel.setLayout(new BorderLayout());
		m_panel.add(m_allEnvironments, BorderLayout.NORTH);				
		m_panel.add(new JScrollPane(m_envList), BorderLayout.CENTER);
	}

	/**
	 * Keeps the list usable only while "all environments" is cleared; it runs from the checkbox
	 * listener and after each reload, so the enabled state always matches the box.
	 */
	protected void X_enableEnvironmentList() {
		m_envList.setEnabled(!m_allEnvironments.isSelected());
	}

	public Component getComponent() {
		return m_panel;
	}

	public boolean isValidInput() {
		// Input passes when all environments is selected or at least one entry is checked;
		// otherwise an error dialog is shown and false is returned.
		if(!m_allEnvironments.isSelected() && m_envList.getSelectionCount() < 1) {
			JOptionPane.showMessageDialog(getComponent(), 
					GHMessages.TestCycleEnvironmentPanel_allEnvNotSelected,
					GHMessages.TestCycleEnvironmentPanel_inputErr, JOptionPane.ERROR_MESSAGE);
			return false;
		}		
		return true;
	}

	public void setTestRunAssociation(TestCycleAssociationDefinition def) {
		List<EnvironmentEntry> environments = new ArrayList<EnvironmentEntry>();
		
		if(m_environmentRegistry != null) {
			// Entries are added in the map's iteration order, keeping only the id values; each
			// entry then looks up its own display name.
			final Map<CollationKey, String> envs = EnvironmentUtils.getSortedEnvironmentNameIdMap(m_environmentRegistry);
			for (Map.Entry<CollationKey, String> entry : envs.entrySet()) {
				environments.add(new EnvironmentEntry(entry.getValue()));
			}
		}
		// checked[i] belongs to environments.get(i), and association ids that no listed
		// environment has are ignored; for list ids A, B, C and association ids {C}, the result is
		// false, false, true.
		boolean[] checked = new boolean[environments.size()];
		Arrays.fill(checked, false);
		if(def != null && def.getEnvironments() != null) {
			for (int i = 0; i < environments.size(); i++) {
				String id = environments.get(i).id;
				
				for (String envId : def.getEnvironments()) {
					if(id.equals(envId)) {
						checked[i] = true;
						break;
					}
				}
			}
		}
		
		m_envList.setData(environments.toArray(), checked);
		// A null association defaults to all environments selected, which disables the list.
		m_allEnvironments.setSelected(def == null ? true : def.isAllEnvironments());
		X_enableEnvironmentList();
	}
	
	public boolean isAllEnvironemnts() {
		return m_allEnvironments.isSelected();
	}
	
	/**
	 * Returns the checked ids even while all environments is selected, because the disabled list
	 * keeps its checks; callers pair this with isAllEnvironemnts.
	 */
	public Set<String> getEnvironments() {
		Set<String> environments = new HashSet<String>();
		
		for (Object item : m_envList.getCheckedItems()) {
			// The cast holds because setTestRunAssociation only ever loads EnvironmentEntry
			// objects into the list.
			environments.add(((EnvironmentEntry)item).id);
		}
		
		return environments;
	}
	
	/**
	 * List item wrapping an environment id; toString supplies the display name the list shows,
	 * looked up from the registry when the entry is created.
	 */
	class EnvironmentEntry {
		final String name;
		final String id;
		
		public EnvironmentEntry(String id) {
			this.id = id;
			this.name = m_environmentRegistry.getEnvironmentDisplayName(id);
		}
		
		@Override
		public String toString() {	
			return name;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Hash and equality both cover the outer panel, the id and the name, so entries from
			// different panels never compare equal.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			EnvironmentEntry other = (EnvironmentEntry) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			return true;
		}

		private TestCycleEnvironmentPanel getOuterType() {
			return TestCycleEnvironmentPanel.this;
		}		
	}
}
