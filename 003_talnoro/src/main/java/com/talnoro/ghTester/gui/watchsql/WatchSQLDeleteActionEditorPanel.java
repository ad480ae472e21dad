/*
 * Panel for the delete watch action. It passes ConfigType.NO_VALUES to the shared base panel,
 * together with the resource, tree model, state model and change property it receives.
 */
package com.talnoro.ghTester.gui.watchsql;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;

public class WatchSQLDeleteActionEditorPanel extends AbstractWatchSQLActionEditorPanel {

    private static final long serialVersionUID = 1L;

    public WatchSQLDeleteActionEditorPanel(final WatchSQLActionDefinition resource,
                                           final ComponentTreeModel unfilteredModel,
                                           final ApplicationModelUIStateModel stateModel,
                                           final String changeProperty) {
        // NO_VALUES is the only thing that makes this panel differ from the insert panel.
        super(resource, unfilteredModel, stateModel, ConfigType.NO_VALUES, changeProperty);
    }
}
