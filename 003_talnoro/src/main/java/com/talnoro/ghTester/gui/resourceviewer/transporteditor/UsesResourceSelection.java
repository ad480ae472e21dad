/*
 * Declares one hook through which an implementing type receives a project, a component tree model
 * and an application-model UI state model together.
 */
package com.talnoro.ghTester.gui.resourceviewer.transporteditor;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.project.core.Project;

public interface UsesResourceSelection {

    void initResourceSelection( Project project, ComponentTreeModel treeModel, ApplicationModelUIStateModel stateModel );
}
