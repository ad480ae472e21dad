/*
 * Supplies the editor component for a WatchSQL update action definition and reports unsaved edits.
 * The panel is built on the first getComponent call from the edited resource and two adapters
 * taken from the editor input, and its change events are forwarded to fireDirty. doSave pushes the
 * panel's edits into the resource through applyChanges and then calls fireDirty.
 */
package com.talnoro.ghTester.gui.watchsql;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.AbstractActionEditor;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Editor for WatchSQL update actions.
 */
public class WatchSQLUpdateActionEditor extends AbstractActionEditor<WatchSQLUpdateActionDefinition> {

    WatchSQLUpdateActionEditorPanel panel;

    public WatchSQLUpdateActionEditor(WatchSQLUpdateActionDefinition resource) {
        super(resource);
    }

    @Override
    protected JComponent getComponent(Component parent) {
        // The panel is built lazily and cached, so every later call returns the same panel and its
        // listener is registered only once.
        if (panel == null) {
            WatchSQLUpdateActionDefinition def = getResource();
            String changeProperty = "watchSQLUpdatePanelChanged";
            panel = new WatchSQLUpdateActionEditorPanel(def, getInput().getAdapter(ComponentTreeModel.class), getInput().getAdapter(ApplicationModelUIStateModel.class), changeProperty);

            panel.addPropertyChangeListener(changeProperty, new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    fireDirty();
                }
            });
        }
        return panel;
    }

    @Override
    public void doSave() {
        if (panel != null) {
            panel.applyChanges();
        }

        fireDirty();
    }
}
