/*
 * Editor for a start-case action that builds its configuration panel on the first request and
 * loads the stored properties into it once. On save it asks the panel to stop editing and reads
 * the panel into a fresh StartCaseProperties, which then replaces the resource's properties. Any
 * fields that getModel leaves unset therefore keep what a new StartCaseProperties starts with, not
 * the old values.
 */
package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.ghTester.bpm.action.StartCaseActionDefinition;
import com.talnoro.ghTester.bpm.action.StartCaseProperties;
import com.talnoro.ghTester.bpm.gui.BPMConfigPanelUtils;

import java.awt.Component;

/**
 * BPM.
 * 
 * Implementation of {@link StartCaseActionDefinition} editor.
 */
public class StartCaseEditor extends AbstractBPMActionEditor<StartCaseActionDefinition> {

    private StartCaseConfigPanel m_panel;

    public StartCaseEditor(StartCaseActionDefinition def) {
        super(def);
    }

    @Override
    public void doSave() {
        super.doSave();
        if (m_panel != null) {
            m_panel.stopEditing();
            final StartCaseProperties newProps = new StartCaseProperties();
            m_panel.getModel(newProps);
            getResource().setProperties(newProps);
        }
    }

    @Override
    BPMConfigComponent buildComponent(Component parent) {
        if (m_panel == null) {
            m_panel = new StartCaseConfigPanel(getResource(), parent, getTagFrameProvider(),
                    BPMConfigPanelUtils.createResourceSelection(parent, getResource().getContainingTest(), getInput()));
            m_panel.setModel(getResource().getProperties());
        }
        return m_panel;
    }


}
