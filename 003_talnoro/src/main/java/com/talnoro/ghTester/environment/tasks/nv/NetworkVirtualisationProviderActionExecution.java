package com.talnoro.ghTester.environment.tasks.nv;

import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;

/**
 * Represents an action execution. 
 */
public interface NetworkVirtualisationProviderActionExecution {

    /**
     * Executes this action execution.
     *
     * @param task
     *         the task executing the action.
     * @param descriptor
     *         the action definition descriptor.
     * @return <code>true</code> if the action was executed successfully, <code>false</code> otherwise.
     */
    boolean execute(TestTask task, ActionDefinitionDescriptor descriptor);

}
