/*
 * Shows the current project's test cycle association in a titled panel that switches between an
 * editor view and a "no test cycle" message. The constructor and setTestRunAssociation both push
 * the association into a read-only TestCycleEditorPanel, a TestCycleEnvironmentPanel and an
 * external-tools checkbox. Each then calls X_showAssociation to choose which child fills the
 * center. m_currentAssoc holds the last association given: getTestRunAssociation merges it with
 * the user's environment and checkbox choices into a new definition, and matches compares test
 * cycle ids against it.
 */
package com.talnoro.ghTester.gui.testrun;

import com.talnoro.ghTester.gui.resultpublisher.DialogMode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testrun.TestCycleAssociationDefinition;
import com.talnoro.ghTester.testrun.TestCycleDefinition;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Displays the test run association details of the current project.
 *
 */
public class TestCycleCurrentPanel implements TestCycleManagerPanel.TestCycleAssociationProvider {			
	private final JPanel m_panel = new JPanel();
	private TestCycleEnvironmentPanel m_envList;
	private TestCycleEditorPanel m_testRunEditor;
	private JCheckBox m_allowExternalUsers;
	private JPanel m_nonePanel;
	private JPanel m_currentPanel;
	/**
	 * Last association supplied, null when the project has none; it alone decides hasAssociation
	 * and is the base that getTestRunAssociation copies from.
	 */
	private TestCycleAssociationDefinition m_currentAssoc;
		
	/**
	 * Creates the current test run details panel using the supplied test run association.
	 * 
	 * @param def the test run association for the current project. Can be null.
	 */
	public TestCycleCurrentPanel(TestCycleAssociationDefinition def) {
		m_currentAssoc = def;
		X_initUI(def);
	}

	private void X_initUI(TestCycleAssociationDefinition def) {
		m_panel.setBorder(							
				BorderFactory.createCompoundBorder(													   	
					BorderFactory.createEmptyBorder(5, 5, 5, 5),																								   				   
					BorderFactory.createCompoundBorder(
							BorderFactory.createTitledBorder(GHMessages.TestCycleCurrentPanel_testCycle),  
						    BorderFactory.createEmptyBorder(0, 5, 5, 5))
						                 
					)
				);
		// Passing false makes the name and comment fields read-only here; with no association the
		// editor receives null, and in Edit mode it then fills no fields.
		m_testRunEditor = new TestCycleEditorPanel(def == null ? null : def.getTestRun(), DialogMode.Edit, false);
		m_envList = new TestCycleEnvironmentPanel(def);
		m_allowExternalUsers = new JCheckBox(GHMessages.TestCycleCurrentPanel_externalTestSystem);
		// With no association the checkbox defaults to selected, the same default that
		// setTestRunAssociation applies on null.
		m_allowExternalUsers.setSelected(def == null ? true : def.isAllowExternalTools());		
		
		// Columns split the width 60/40 between the editor and the environment list, with 5-pixel
		// gaps; the checkbox in row 3 spans columns 0 to 3 below both.
		m_currentPanel = new JPanel(new TableLayout(new double[][]{ { 0.6, 5, 0.4, 5},
                                                                   { 5, TableLayout.FILL, 5, TableLayout.PREFERRED}}));
		
		m_currentPanel.add(m_testRunEditor.getComponent(), "0, 1");
		m_currentPanel.add(m_envList.getComponent(), "2, 1");
		m_currentPanel.add(m_allowExternalUsers, "0, 3, 3, 3");
		
		m_nonePanel = new JPanel(new BorderLayout());
		
		JLabel label = new JLabel(GHMessages.TestCycleCurrentPanel_noTestCycle);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		m_nonePanel.add(label, BorderLayout.CENTER);
		
		// The BorderLayout must be in place before X_showAssociation adds a child at
		// BorderLayout.CENTER.
		m_panel.setLayout(new BorderLayout());
		
		X_showAssociation(def != null);
	}

	/**
	 * Refreshes all three child views from the new association, or resets them to their defaults
	 * on null, then swaps the visible view to match.
	 */
	public void setTestRunAssociation(TestCycleAssociationDefinition assocDef) {
		m_currentAssoc = assocDef;
		m_testRunEditor.setTestRun(assocDef == null ? null : assocDef.getTestRun());
		m_envList.setTestRunAssociation(assocDef);
		m_allowExternalUsers.setSelected(assocDef == null ? true : assocDef.isAllowExternalTools());
		
		X_showAssociation(assocDef != null);
	}

	public Component getComponent() {
		return m_panel;
	}

	public boolean isValidInput() {
		return m_envList.isValidInput();
	}

	@Override
	public TestCycleAssociationDefinition getCurrentTestRunAssociation() {
		return m_currentAssoc;
	}
	
	/**
	 * Returns null when no association is held; otherwise builds a new definition from the
	 * all-environments flag, the checked environment ids, the external-tools flag and
	 * m_currentAssoc, so panel edits are read only at the moment this is called.
	 */
	public TestCycleAssociationDefinition getTestRunAssociation() {
		return hasAssociation() ? TestCycleAssociationDefinition.createFrom(
				m_envList.isAllEnvironemnts(),
				m_envList.getEnvironments(),
				m_allowExternalUsers.isSelected(),
				m_currentAssoc) : null;
	}

	/**
	 * Removing the other child first leaves a single component in the center; revalidate and
	 * repaint are needed because the swap can happen after the panel is already on screen.
	 */
	private void X_showAssociation(boolean enabled) {
		if(enabled) {
			m_panel.remove(m_nonePanel);
			m_panel.add(m_currentPanel, BorderLayout.CENTER);
		} else {
			m_panel.remove(m_currentPanel);
			m_panel.add(m_nonePanel, BorderLayout.CENTER);
		}
		
		m_panel.revalidate();
		m_panel.repaint();
	}

	public boolean matches(TestCycleDefinition testRun) {
		// A null association maps to -1, so with none held this is true only for a test cycle
		// whose id is -1.
		if(testRun.getId() == (m_currentAssoc == null ? -1 : m_currentAssoc.getTestRun().getId())){
			return true;
		}
		return false;
	}
	
	public boolean hasAssociation() {
		if(m_currentAssoc != null) {
			return true;
		}
		return false;
	}

	/**
	 * Updates the test cycle held by the editor and the current association.
	 * 
	 * @param testRun
	 * 		New data to show.
	 */
	public void update(TestCycleDefinition testRun) {
		// Refreshes the editor display and then the held association; an association must be held,
		// since m_currentAssoc is dereferenced without a null check.
		m_testRunEditor.setTestRun(testRun);
		m_currentAssoc.updateTestCycle(testRun);
	}
}
