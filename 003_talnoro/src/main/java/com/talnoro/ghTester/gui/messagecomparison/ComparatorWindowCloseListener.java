/*
 * Handles the close request for a comparison window. A forced close, signalled by the rerun event
 * subclass, saves the panel state and disposes the window straight away. Any other close first
 * runs ComparatorChangeHandler.handleChanges on a SwingWorker thread. When that finishes, the
 * window is saved and disposed unless the result is CANCELLED or the handling failed.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorChangeHandler.Changes;
import com.talnoro.ghTester.gui.messagecomparison.useraction.AbstractReRunAction;
import com.talnoro.ghTester.runtime.FieldUpdateContext;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

public class ComparatorWindowCloseListener extends WindowAdapter {

    private final Window observable;
    private final ComparatorComponent comparisonPanel;
    private final ComparatorDataSourceProvider<? extends ActionDefinition> dataSourceProvider;
    private final IWorkbenchWindow wbWindow;
    private final FieldUpdateContext fieldUpdateContext;

    public ComparatorWindowCloseListener(Window observable, ComparatorComponent comparisonPanel, ComparatorDataSourceProvider<? extends ActionDefinition> dataSourceProvider, IWorkbenchWindow wbWindow, FieldUpdateContext fieldUpdateContext) {
        this.observable = observable;
        this.comparisonPanel = comparisonPanel;
        this.dataSourceProvider = dataSourceProvider;
        this.wbWindow = wbWindow;
        this.fieldUpdateContext = fieldUpdateContext;
    }

    @Override
    public void windowClosing(WindowEvent e) {

        // A forced close skips change handling entirely, so no prompt or check runs.
        if (forceClose(e)) {
            saveAndDispose();
        } else {  // handle the changes, save and dispose when saved or ignored
            // The handler runs off the event dispatch thread, while done() runs back on that
            // thread, where saving and disposing the window belongs.
            new SwingWorker<Changes, Void>() {
                @Override
                protected Changes doInBackground() throws Exception {
                    // Unchecked cast from the wildcard provider type, needed to match the
                    // handler's parameter.
                    return ComparatorChangeHandler.handleChanges((ComparatorDataSourceProvider<ActionDefinition>) dataSourceProvider, observable, wbWindow, fieldUpdateContext);
                }

                @Override
                protected void done() {
                    try {
                        Changes changes = get();
                        // CANCELLED leaves the window open with nothing saved; every other result
                        // falls through to save and dispose.
                        if (changes == Changes.CANCELLED) {
                            // then we don't want to save anything
                            // or close the panel/window
                            return;
                        }
                        saveAndDispose();
                    } catch (InterruptedException | ExecutionException e) {
                        // On interruption or a handler exception, only a warning is logged, and
                        // the window stays open.
                        Logger.getLogger(ComparatorWindowCloseListener.this.getClass().getName()).log(Level.WARNING, null, e);
                        // no changes should be saved and the panel shouldn't close
                    }
                }
            }.execute();
        }
    }

    protected void saveAndDispose() {
        // State is saved before dispose so that the panel is still intact while it writes its
        // state.
        comparisonPanel.saveState();
        observable.dispose();
    }

    /**
     * Used for calling the window close event from a rerun.
     */
    private boolean forceClose(WindowEvent e) {
        // Only events of this exact subclass count as forced; a normal WindowEvent from the window
        // system returns false.
        return e instanceof AbstractReRunAction.ForceImmediateCloseWindowEvent;
    }

}
