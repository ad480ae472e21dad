/*
 * Swing editor for a StoredProcedureActionDefinition. It builds a StoredProcedureEditorPanel on
 * the first getComponent call and loads it from the definition's properties. It marks itself dirty
 * whenever the panel fires its change property. doSave stops the panel's editing and passes the
 * definition's properties to the panel's getModel, then fires dirty.
 */
package com.talnoro.ghTester.resources.gui.sql.storedprocedure;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.AbstractActionEditor;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class StoredProcedureActionEditor extends AbstractActionEditor<StoredProcedureActionDefinition> {

    /**
     * Null until getComponent first runs. doSave and stopEditing skip the panel while it is null.
     */
    private StoredProcedureEditorPanel m_editorPanel;

    public StoredProcedureActionEditor(StoredProcedureActionDefinition def) {
        super(def);
    }

    @Override
    public void doSave() {
        super.doSave();

        if (m_editorPanel != null) {
            m_editorPanel.stopEditing();
            // Editing is stopped first so that a pending edit is in place before the panel's
            // getModel is given the definition's properties.
            m_editorPanel.getModel(X_getDefinition().getProperties());

        }

        fireDirty();
    }

    @Override
    public JComponent getComponent(Component parent) {
        if (m_editorPanel == null) {
            StoredProcedureActionDefinition def = X_getDefinition();
            String containingTestID = def.getContainingTest().getID();
            // The same property name is handed to the panel and used for the listener below, so
            // the two must match.
            String changePropery = "sqlPanelChanged";
            m_editorPanel = new StoredProcedureEditorPanel(def.getProject(), def.getTagDataStore(), getTagFrameProvider(), getInput().getAdapter(ComponentTreeModel.class), getInput().getAdapter(ApplicationModelUIStateModel.class), changePropery, containingTestID);
            m_editorPanel.setModel(def.getProperties());
            m_editorPanel.addPropertyChangeListener(changePropery, new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    fireDirty();
                }
            });
        }
        return m_editorPanel;
    }

    private StoredProcedureActionDefinition X_getDefinition() {
        return getResource();
    }

    public void sqlEditorPanelChanged() {
        fireDirty();
    }

    @Override
    public boolean stopEditing() {

        // The panel's stopEditing runs only when the superclass's succeeds. A panel that has not
        // been built counts as success.
        if (super.stopEditing() && (m_editorPanel == null || m_editorPanel.stopEditing())) {
            return true;
        }

        return false;
    }
}
