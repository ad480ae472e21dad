/*
 * Bundles a job name, an environment ID, execution modifiers and one execution command per
 * runnable item into the details that a run action passes to the launcher. The constructor builds
 * the command list once. It keeps only items whose type is a supported execution type and asks
 * ResourceExecutorFactory for each executor, using the same modifiers and security context. The
 * getters then return the stored values, and getCommands returns the internal list itself.
 */
package com.talnoro.ghTester.testexecution.ui.actions;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.testexecution.TestExecutionUtils;
import com.talnoro.ghTester.testexecution.model.AbstractExecuteItemCommand;
import com.talnoro.ghTester.testexecution.model.ExecuteResourceModifiers;
import com.talnoro.ghTester.testexecution.model.ExecutionCommand;
import com.talnoro.ghTester.testexecution.model.ResourceExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExecutionJobDetails {
    private static final String DEFAULT_JOB_NAME = "execution_job";

    private final String m_executionJobName;
    private final String m_environmentId;
    private final ExecuteResourceModifiers m_mods;
    private final List<ExecutionCommand> m_commands;

    private final SecurityContext securityContext;

    public ExecutionJobDetails(String jobName, String environmentID, ExecuteResourceModifiers mods, List<IApplicationItem> items , SecurityContext securityContext) {
        // A null job name falls back to DEFAULT_JOB_NAME, so the job always has a name.
        m_executionJobName = jobName != null ? jobName : DEFAULT_JOB_NAME;
        m_environmentId = environmentID;
        m_mods = mods;
        m_commands = new ArrayList<ExecutionCommand>();
        // Both m_mods and securityContext must be assigned before the populate call, because the
        // factory call reads these fields.
        this.securityContext = securityContext;
        X_populateItemsListWithExecutableItems(items);
    }

    public ExecutionJobDetails(String executionLabel, String environmentID, ExecuteResourceModifiers modifiers, IApplicationItem item , SecurityContext securityContext) {
        this(executionLabel, environmentID, modifiers, Collections.singletonList(item), securityContext);
    }

    public String getExecutionJobName() {
        return m_executionJobName;
    }

    public String getEnvironmentId() {
        return m_environmentId;
    }

    public List<ExecutionCommand> getCommands() {
        return m_commands;
    }

    public ExecuteResourceModifiers getMods() {
        return m_mods;
    }

    private void X_populateItemsListWithExecutableItems(List<IApplicationItem> items) {
        if(items != null) {
            for (IApplicationItem item : items) {
                // Items of an unsupported type are skipped without error, so the command list can
                // be shorter than the input or empty. A null items list yields no commands.
                if (TestExecutionUtils.getSupportedExecutionTypes().contains(item.getType())) {
                    // When the modifiers carry an execution agent, the factory returns a remote
                    // executor whatever the item type.
                    ResourceExecutor executor = ResourceExecutorFactory.createExecutor(item,m_mods,securityContext);
                    m_commands.add(new AbstractExecuteItemCommand(item,executor));
                }
            }
        }
    }
}
