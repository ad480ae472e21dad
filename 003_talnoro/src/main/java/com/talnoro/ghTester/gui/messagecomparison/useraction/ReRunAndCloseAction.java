/*
 * Saves every comparison change, then starts a fresh run of the test resource and closes the
 * comparison window. While the save runs, the resource id is marked so ResourceRestartListener
 * does not restart it on termination.
 */
package com.talnoro.ghTester.gui.messagecomparison.useraction;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorDataSourceProvider;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.ghTester.runtime.ResourceRestartListener;
import com.talnoro.lang.Provider;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.Icon;

 public class ReRunAndCloseAction extends AbstractReRunAction {


    ReRunAndCloseAction(Provider<Window>  windowProvider, UserActionFactory userActionFactoryImpl, ComparatorDataSourceProvider<ActionDefinition> dataSourceProvider, FieldUpdateContext fieldUpdateContext,
            String actionName,
            Icon icon) {
        super(windowProvider, userActionFactoryImpl, dataSourceProvider, fieldUpdateContext,
                actionName,
                icon);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String resourceId = getUserActionFactory().getTestResourceId();
        // The id is removed in finally, so it is cleared even if saving throws. If it does throw,
        // the exception propagates and no run or close takes place.
        ResourceRestartListener.getInstance().addNoRestartUponTerminationId(resourceId);
        try {
        saveChanges();
        } finally {
            ResourceRestartListener.getInstance().removeNoRestartUponTerminationId(resourceId);
        }
        // No job status listeners are attached to this run.
        runTest(getModifiersFactory(Collections.emptyList()));
        // The window is closed only after the run has been started.
        closeComparisonFrame();
    }
}
