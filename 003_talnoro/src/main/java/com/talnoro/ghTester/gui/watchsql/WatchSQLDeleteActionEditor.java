/*
 * Editor for a delete watch definition. It builds its panel once, on the first getComponent call,
 * from the definition and from the component tree and application model state adapters of its
 * input. doSave applies the panel's changes and then marks the editor dirty, so getComponent must
 * have run before doSave.
 */
package com.talnoro.ghTester.gui.watchsql;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.AbstractActionEditor;

import java.awt.Component;

import javax.swing.JComponent;

public class WatchSQLDeleteActionEditor extends AbstractActionEditor<WatchSQLDeleteActionDefinition> {

    WatchSQLDeleteActionEditorPanel panel;

    public WatchSQLDeleteActionEditor(final WatchSQLDeleteActionDefinition resource) {
        super(resource);
    }

    @Override
    protected JComponent getComponent(final Component parent) {
        // The panel is created once and reused on later calls.
        if (panel == null) {
            WatchSQLDeleteActionDefinition def = getResource();
            String changeProperty = "watchSQLDeletePanelChanged";

            panel = new WatchSQLDeleteActionEditorPanel(def,
                    getInput().getAdapter(ComponentTreeModel.class),
                    getInput().getAdapter(ApplicationModelUIStateModel.class), changeProperty);
        }
        return panel;
    }

    @Override
    public void doSave() {
        // panel is still null until getComponent has run, so this line needs getComponent called
        // first.
        panel.applyChanges();
        fireDirty();
    }
}
