package com.talnoro.ghTester.tools;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.eclipse.ui.actions.SaveAllAction;
import com.talnoro.tools.Command;

import javax.swing.SwingUtilities;

/**
 * The command by which the tools app asks the workbench to save every editor with unsaved
 * changes; arguments are ignored. The editors are saved on the event thread.
 */
public class SaveAllResourcesCommand implements Command {

    @Override
    public void validateArguments(String[] arguments) {

    }

    @Override
    public void execute(String command, String[] arguments) throws Exception {
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null) {
            return;
        }
        final Runnable saveAll = () -> new SaveAllAction(window.getActivePage()).run();
        if (SwingUtilities.isEventDispatchThread()) {
            saveAll.run();
        } else {
            SwingUtilities.invokeAndWait(saveAll);
        }
    }
}
