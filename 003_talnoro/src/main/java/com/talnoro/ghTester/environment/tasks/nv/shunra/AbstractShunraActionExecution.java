/*
 * Shared base for the emulation action executions: it keeps the Config given at construction,
 * finds the context that variables should be resolved from, writes messages to the task console
 * and creates the server client. getVariableContext climbs from the task's context through its
 * parents to the first EnvironmentTaskExecutor.EnvironmentTaskContext. writeInfo and writeError
 * both send their event to the console writer of the task's own context, not the context found by
 * getVariableContext.
 */
package com.talnoro.ghTester.environment.tasks.nv.shunra;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationProviderActionExecution;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor;

abstract class AbstractShunraActionExecution implements NetworkVirtualisationProviderActionExecution {
    private final Config config;

    public AbstractShunraActionExecution(Config config){
        this.config = config;
    }

    protected Config getConfig() {
        return config;
    }

    /**
     * If no ancestor is an environment task context, the loop runs off the top at null and the
     * task's starting context is returned instead. So the result is null only when
     * task.getContext() itself is null.
     */
    protected Context getVariableContext(TestTask task) {
        // The environment context is the parent of the base test context so keep looking up the tree to find it!
        for (Context context = task.getContext(); context != null; context = context.getParentContext()) {
            if (context instanceof EnvironmentTaskExecutor.EnvironmentTaskContext){ return context; }
        }
        return task.getContext();
    }

    protected void writeInfo(TestTask task, ActionDefinitionDescriptor descriptor, String infoMessage){
        writeToConsole(task, ConsoleEventType.INFORMATION, descriptor, infoMessage);
    }

    protected void writeError(TestTask task, ActionDefinitionDescriptor descriptor, String errorMessage) {
        writeToConsole(task, ConsoleEventType.ERROR, descriptor, errorMessage);
    }

    private static void writeToConsole(TestTask task,
            ConsoleEventType level, ActionDefinitionDescriptor descriptor,
            String message) {
        // The event carries the level, message and descriptor, and is tagged with the ID of the
        // task's application item.
        ConsoleEvent ce = ConsoleEventFactory.newEnvironmentTaskInstance(level, message, descriptor, task.getApplicationItem().getID());
        task.getContext().getConsoleWriter().writeToConsole(ce );
    }

    /**
     * Each call builds a fresh ShunraNVRestServer for the given base URL and nothing is cached;
     * being protected, it can be overridden to supply another ShunraNV.
     */
    protected ShunraNV createShunraNVServer(String baseUrl){
        return new ShunraNVRestServer(baseUrl);
    }
}
