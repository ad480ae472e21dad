/*
 * Editor for a retrieve-task action that creates its configuration panel on the first request and
 * loads the resource's properties into it at that point. On save it asks the panel to stop
 * editing. It then passes the object returned by getResource().getProperties() to the panel's
 * getModel, and never sets a new properties object on the resource.
 */
package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.ghTester.bpm.action.RetrieveTaskActionDefinition;
import com.talnoro.ghTester.bpm.gui.BPMConfigPanelUtils;

import java.awt.Component;

/**
 * Implementation of {@link RetrieveTaskActionDefinition} editor.
 */
public class RetrieveTaskEditor extends AbstractBPMActionEditor<RetrieveTaskActionDefinition> {

    private RetrieveTaskConfigPanel m_panel;

    public RetrieveTaskEditor(RetrieveTaskActionDefinition def) {
        super(def);
    }

    @Override
    public void doSave() {
        super.doSave();
        // Nothing is written if the panel was never built.
        if (m_panel != null) {
            m_panel.stopEditing();
            m_panel.getModel(getResource().getProperties());
        }
    }

    @Override
    BPMConfigComponent buildComponent(Component parent) {
        if (m_panel == null) {
            m_panel = new RetrieveTaskConfigPanel(getResource(), parent, getTagFrameProvider(),
                    BPMConfigPanelUtils.createResourceSelection(parent, getResource().getContainingTest(), getInput()));
            m_panel.setModel(getResource().getProperties());
        }
        return m_panel;
    }

}
