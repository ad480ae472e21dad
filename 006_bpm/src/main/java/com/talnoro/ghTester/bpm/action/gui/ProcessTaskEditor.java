/*
 * Editor for a process-task action that creates its ProcessTaskConfigPanel once, loads it from the
 * action's properties, and copies the panel state back into those properties on save.
 */
package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.ghTester.bpm.action.ProcessTaskActionDefinition;

import java.awt.Component;

/**
 * Editor for process task actions.
 */
public class ProcessTaskEditor extends AbstractBPMActionEditor<ProcessTaskActionDefinition> {
    
    private ProcessTaskConfigPanel m_panel;
    
    public ProcessTaskEditor(final ProcessTaskActionDefinition def) {
        super(def);
    }
    
    @Override
    public void doSave() {
        super.doSave();
        // The panel is null until buildComponent runs, in which case only the base save happens.
        if (m_panel != null) {
            // Pending message-editor edits are committed first, so getModel copies them too.
            m_panel.stopEditing();
            m_panel.getModel(getResource().getProperties());
        }
    }
    
    @Override
    BPMConfigComponent buildComponent(final Component parent) {
        if (m_panel == null) {
            m_panel = new ProcessTaskConfigPanel(parent, getResource(), getTagFrameProvider());
            m_panel.setModel(getResource().getProperties());
        }

        return m_panel;
    }
}
