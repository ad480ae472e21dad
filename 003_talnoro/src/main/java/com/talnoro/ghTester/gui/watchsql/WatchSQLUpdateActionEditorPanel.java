/*
 * Sets up the shared WatchSQL editor panel for update actions. It adds no behaviour of its own: it
 * passes ConfigType.ALL as the configuration type to the superclass and forwards every other
 * argument unchanged.
 */
package com.talnoro.ghTester.gui.watchsql;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;

/**
 * Editor panel for watch SQL action.
 */
public class WatchSQLUpdateActionEditorPanel extends AbstractWatchSQLActionEditorPanel {

    private static final long serialVersionUID = 1L;

    public WatchSQLUpdateActionEditorPanel(WatchSQLActionDefinition resource, ComponentTreeModel unfilteredModel, ApplicationModelUIStateModel stateModel, String changeProperty) {
        
        super(resource, unfilteredModel, stateModel, ConfigType.ALL, changeProperty);
    }
}
