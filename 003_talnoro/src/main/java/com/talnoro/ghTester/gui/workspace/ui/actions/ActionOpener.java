/*
 * Runnable that, when run, asks the container editor to show the action definition with the stored
 * id, passing the stored path object through unchanged.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.ghTester.gui.ActionDefinitionContainerEditor;

class ActionOpener implements Runnable {
    private final String                         m_id;
    private final ActionDefinitionContainerEditor m_testEditor;
    private final Object                          m_path;

    ActionOpener(ActionDefinitionContainerEditor te, String ad, Object path) {
        m_id         = ad;
        m_testEditor = te;
        m_path       = path;
    }

    @Override
    public void run() {
        m_testEditor.showEditor(m_id, m_path);
    }
}
