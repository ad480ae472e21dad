/*
 * Provides the editor for an iterate-while action. A tabbed pane with one config page is built on
 * first use, holding a `DecisionComponent` for the while condition above the runtime panel, both
 * working on the profile `m_rpp`. On save the condition panel's edits are applied, and tags from
 * the store-iteration action group are added to the containing test's tag store when that store
 * exists. The profile is then passed to the definition through `setProfile`. The editor listens
 * for "decision_panel_updated" from the condition panel and marks itself dirty on each event.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.ghTester.gui.decision.DecisionComponent;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.statepersistence.PersistenceTabbedPane;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A viewer for the <code>IterateWhileActionDefinition</code>.
 */
public class IterateWhileActionEditor extends AbstractIterateActionEditor<IterateWhileActionDefinition> implements PropertyChangeListener {
	
    private final JTabbedPane m_tabs = new PersistenceTabbedPane();
    private DecisionComponent m_decisionPanel;
	
	public IterateWhileActionEditor(final IterateWhileActionDefinition def, final TagDataStore tagDataStore) {
	    super(def, def.getProfile().copy());
	}
    
    @Override
    protected JComponent getComponent(final Component parent) {
        
        // Built only on the first call; later calls return the same tab pane with its existing
        // contents.
        if (m_decisionPanel == null) {
            
            IterateWhileActionDefinition def = getResource();
            m_decisionPanel = new DecisionComponent(GHMessages.IterateWhileActionEditor_condition, def.getProject(),
            		def.getProject().getApplicationModel().getItem(def.getContainingTest().getID()),
            		m_rpp.getWhileCondition(), def.getContainingTest().getTagDataStore(), true);
        
            final Dimension size = m_decisionPanel.getPreferredSize();
            // Keeps the panel's preferred width but fixes its height at 175 pixels.
            m_decisionPanel.setPreferredSize(new Dimension(size.width, 175));
            m_decisionPanel.addPropertyChangeListener("decision_panel_updated", this);
            
            // One column filling the width, with the condition panel and runtime panel stacked in
            // two rows at their preferred heights.
            JPanel configPanel = new JPanel(new TableLayout(new double[][] {{TableLayout.FILL},{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
            configPanel.add(m_decisionPanel, "0,0");
            JComponent runtime = getRuntimePanel(m_rpp);
            runtime.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            configPanel.add(runtime, "0,1");	        
            
            m_tabs.add(MultipageConstants.CONFIG_PAGE, configPanel);
	    }
        
		return m_tabs;
	}
	
    @Override
    public void doSave(){
    	super.doSave();
    	
    	// The condition panel's pending edits are applied before the profile is handed to the
    	// definition.
    	m_decisionPanel.applyChanges();
    	IterateWhileActionDefinition iterateActionDefinition = getResource();
    	TagDataStore tds = iterateActionDefinition.getContainingTest().getTagDataStore();
    	if (tds != null) {
    		MessageFieldActionFactory.addNewStoreActionTags(m_rpp.getStoreIterationActionGroup(), tds);
    	}
        iterateActionDefinition.setProfile(m_rpp);
        fireDirty();
    }
    
    @Override
    public void dispose(){
    	// The listener is removed before the superclass disposes the editor.
    	m_decisionPanel.removePropertyChangeListener("decision_panel_updated", this);
    	super.dispose();
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
    	// Registered only for "decision_panel_updated", so each such update marks the editor
    	// dirty.
    	fireDirty();
    }
}
