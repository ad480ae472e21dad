/*
 * Edits the decision expressions of an AssertTrueActionDefinition through a single
 * DecisionComponent built on the first getComponent call and reused after that. The editor listens
 * for the panel's decision_panel_updated property and marks itself dirty on each change. doSave
 * and dispose act on that panel, so they rely on getComponent having run.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.gui.decision.DecisionComponent;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class DecisionEditor extends AbstractActionEditor<AssertTrueActionDefinition> implements PropertyChangeListener{
	
	private DecisionComponent m_decisionPanel;
	
	
	public DecisionEditor(AssertTrueActionDefinition def) {
		super(def);
	}

	@Override
	public void doSave() {
		m_decisionPanel.applyChanges();
	}
	
	@Override
	public void dispose() {
		m_decisionPanel.removePropertyChangeListener("decision_panel_updated",this);		
		super.dispose();
	}
	
	@Override
	public JComponent getComponent(Component parent) {
		
		if(m_decisionPanel == null) {
			AssertTrueActionDefinition def = getResource();
			
			m_decisionPanel = new DecisionComponent(
					GHMessages.DecisionEditor_expressions,
					def.getProject(),
					def.getProject().getApplicationModel().getItem(def.getContainingTest().getID()),
					def.getDecisionActionProperties(), 
					def.getContainingTest().getTagDataStore(),
					true);
			
			m_decisionPanel.addPropertyChangeListener("decision_panel_updated", this);
		}
		
		return m_decisionPanel;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		fireDirty();
	}
	
}
