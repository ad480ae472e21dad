package com.talnoro.ghTester.passthrough;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.ManagedAction;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.Task;
import com.talnoro.ghTester.engine.TaskControl;

/**
 * Action which delegates to its sub-actions unless a reply has already been
 * sent. Typically, this action will be created to wrap passthrough and reply
 * actions such that activation and reply have exclusive execution.
 */
public class PassThroughGuardAction extends ManagedAction {

    @Override
    protected TaskControl doExecute(Task task, Node<Action> subActions) {
        // A missing or non-Boolean "replySent" counts as false, so the sub-actions run. Once a
        // reply is sent, the whole subtree is skipped.
        boolean replySent = Boolean.TRUE.equals(task.getContext().getVariableValue(Boolean.class, "replySent")); //$NON-NLS-1$
        return replySent ? TaskControl.NEXT_ACTION
                : task.executeSubTree(subActions);
    }
}
