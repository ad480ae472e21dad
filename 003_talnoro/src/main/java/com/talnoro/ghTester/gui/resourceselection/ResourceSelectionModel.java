package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;

/**
 * Provides the tree model and its UI state model for a resource selection view.
 */
public interface ResourceSelectionModel {
    /**
     * @return a componentTree model
     */
    ComponentTreeModel getComponentTreeModel();

    /**
     * @return an application sub tree model
     */
    ApplicationModelUIStateModel getTreeStateModel();
}
