/*
 * Edits a GUI interaction action through a GUIInteractionActionEditorPanel that getComponent
 * creates once. Each CHANGE_PROPERTY event fired by that panel marks the editor dirty. doSave,
 * dispose and viewerCanClose pass straight to the panel without a null check, so getComponent must
 * have run before any of them.
 */
package com.talnoro.ghTester.resources.guiinteraction;

import com.talnoro.ghTester.gui.AbstractActionEditor;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class GUIInteractionActionEditor extends AbstractActionEditor<GUIInteractionActionDefinition> {

    private GUIInteractionActionEditorPanel m_editorPanel;

    public GUIInteractionActionEditor(GUIInteractionActionDefinition definition) {
        super(definition);
    }

    @Override
    protected JComponent getComponent(Component parent) {
        if (m_editorPanel == null) {
            m_editorPanel = new GUIInteractionActionEditorPanel(getResource(), getTagFrameProvider());
            // Only CHANGE_PROPERTY events are forwarded; other property changes on the panel do
            // not mark the editor dirty.
            m_editorPanel.addPropertyChangeListener(AbstractGUIIntegrationEditor.CHANGE_PROPERTY,
                    new PropertyChangeListener() {

                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            fireDirty();
                        }
                    });
        }

        return m_editorPanel;
    }

    @Override
    public void doSave() {
        super.doSave();

        // Runs after the base save and writes the panel's edits into the definition's properties.
        m_editorPanel.applyChanges();
        fireDirty();
    }

    @Override
    public void dispose() {
        super.dispose();

        m_editorPanel.dispose();
    }

    @Override
    public boolean viewerCanClose() {
        return m_editorPanel.canClose();
    }
}
