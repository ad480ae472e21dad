/*
 * Action that opens the selected resource in the component tree by running the shared OPEN action
 * from CommonActionFactory against the tree given at construction.
 */
package com.talnoro.ghTester.gui.workspace.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.ghTester.component.ui.CommonActionFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;

import java.awt.event.ActionEvent;

/**
 * Action for opening a selected resource in the component tree pane.
 */
public class OpenComponentTreeResource extends Action {

    private final ComponentTree componentTree;

    public OpenComponentTreeResource(ComponentTree componentTree) {
        this.componentTree = componentTree;

        setEnabled(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        runWithEvent(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void runWithEvent(ActionEvent event) {
        // A fresh OPEN action is created for the stored tree on every run and run at once.
        IAction openAction = CommonActionFactory.getInstance().createAction("OPEN", componentTree);
        openAction.run();
    }
}
