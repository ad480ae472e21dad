/*
 * Panel for the insert watch action. It passes ConfigType.NO_WHERE to the shared base panel,
 * together with the resource, tree model, state model and change property it receives.
 */
package com.talnoro.ghTester.gui.watchsql;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;

public class WatchSQLInsertActionEditorPanel extends AbstractWatchSQLActionEditorPanel {

    private static final long serialVersionUID = 1L;

    public WatchSQLInsertActionEditorPanel(final WatchSQLActionDefinition resource,
                                           final ComponentTreeModel unfilteredModel,
                                           final ApplicationModelUIStateModel stateModel,
                                           final String changeProperty) {
        // NO_WHERE is the only thing that makes this panel differ from the delete panel.
        super(resource, unfilteredModel, stateModel, ConfigType.NO_WHERE, changeProperty);
    }
}
