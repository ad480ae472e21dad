/*
 * Edits a run-command action through a RunCommandPanel that is built on first request. The panel's
 * change flag is passed on as this editor's dirty event. Saving and stopping the edit both go to
 * the panel, so getComponent must have run before either is called.
 */
package com.talnoro.ghTester.gui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;

public class RunCommandActionEditor extends AbstractActionEditor<RunCommandActionDefinition> {
    private RunCommandPanel m_panel;

    public RunCommandActionEditor(RunCommandActionDefinition def) {
        super(def);
    }

    @Override
    public JComponent getComponent(Component parent) {
        if (m_panel == null) {
            final RunCommandActionDefinition def = getResource();
            // Edit command panel
            m_panel = new RunCommandPanel(def, def.getContainingTest().getTagDataStore()) {
                @Override
                public void flagResourceChanged() {
                    RunCommandActionEditor.this.fireDirty();
                }
            };
            // Keeps the preferred width and multiplies the height by 2.3, so a height of 200
            // becomes 460.
            m_panel.setPreferredSize(new Dimension(m_panel.getPreferredSize().width, (int) (m_panel.getPreferredSize().height * 2.3)));
        }

        return m_panel;
    }

    @Override
    public void doSave() {
        m_panel.saveChanges();
    }

    @Override
    public boolean stopEditing() {
        // The check short-circuits: the panel is asked to stop editing only when the superclass
        // has already agreed.
        if (super.stopEditing() && m_panel.stopEditing()) {
            return true;
        }
        return false;
    }
}
