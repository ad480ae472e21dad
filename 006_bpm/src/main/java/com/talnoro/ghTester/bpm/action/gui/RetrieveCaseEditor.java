/*
 * Edits a retrieve-case action through one RetrieveCaseConfigPanel, built on first request and
 * filled from the resource's properties. On save it commits any cell still being edited and writes
 * the panel back into those properties.
 */
package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.ghTester.bpm.action.RetrieveCaseActionDefinition;
import com.talnoro.ghTester.bpm.gui.BPMConfigPanelUtils;

import java.awt.Component;

public class RetrieveCaseEditor extends AbstractBPMActionEditor<RetrieveCaseActionDefinition> {

	public RetrieveCaseEditor(RetrieveCaseActionDefinition def) {
        super(def);
    }

    @Override
    public void doSave() {
        super.doSave();
        // If buildComponent has not run, there is no panel and nothing is written back.
        if (m_panel != null) {
        	m_panel.stopEditing(); // commit edit in case user is still editing a cell
            m_panel.getModel(getResource().getProperties());
        }
    }
    
    private RetrieveCaseConfigPanel m_panel;
	@Override
    BPMConfigComponent buildComponent(Component parent) {
        // The panel is cached, so setModel runs only on the first build and later calls keep
        // unsaved edits.
        if (m_panel==null) {
        	m_panel = new RetrieveCaseConfigPanel(getResource(), parent, getTagFrameProvider(), BPMConfigPanelUtils.createResourceSelection(parent, getResource().getContainingTest(), getInput()));
            m_panel.setModel(getResource().getProperties());
        }
        
        return m_panel;
    }
}
