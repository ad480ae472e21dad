/*
 * Edits a close-case step through one CloseCaseConfigPanel, built on first request and filled from
 * the step's properties, and writes the panel's values back into those properties on save.
 */
package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.ghTester.bpm.action.CloseCaseActionDefinition;
import com.talnoro.ghTester.bpm.gui.BPMConfigPanelUtils;

import java.awt.Component;

/**
 * Implementation of {@link CloseCaseActionDefinition} editor.
 */
public class CloseCaseEditor extends AbstractBPMActionEditor<CloseCaseActionDefinition> {

    private CloseCaseConfigPanel m_panel;

    public CloseCaseEditor(CloseCaseActionDefinition def) {
        super(def);
    }

    @Override
    public void doSave() {
        super.doSave();
        // Null when the component was never built; then only the superclass save runs and the
        // properties are left as they were.
        if (m_panel != null) {
            m_panel.stopEditing();
            m_panel.getModel(getResource().getProperties());
        }
    }

    @Override
    BPMConfigComponent buildComponent(Component parent) {
        // Built and loaded from the properties once; later calls return the same panel.
        if (m_panel == null) {
            m_panel = new CloseCaseConfigPanel(getResource(),
                    BPMConfigPanelUtils.createResourceSelection(parent, getResource().getContainingTest(), getInput()));
            m_panel.setModel(getResource().getProperties());
        }
        return m_panel;
    }
}
