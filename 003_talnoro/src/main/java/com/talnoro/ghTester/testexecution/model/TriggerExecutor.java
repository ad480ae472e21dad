/*
 * Runs a trigger item by passing its ID, the project, the run history and the workbench window to
 * TriggerUtils.executeTrigger; the modifiers and monitor are not used, and true is returned
 * whenever that call returns normally.
 */
package com.talnoro.ghTester.testexecution.model;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.recordingstudio.triggers.TriggerUtils;

import org.eclipse.core.runtime.IProgressMonitor;

public class TriggerExecutor implements ResourceExecutor {
    @Override
    public boolean execute(ExecutorContext context, IApplicationItem item, ExecuteResourceModifiers mods, IProgressMonitor monitor) {
        TriggerUtils.executeTrigger(item.getID(),
                                    context.getProject(),
                                    context.getRunHistory(),
                                    context.getWorkbenchWindow());
        return true;
    }

}
