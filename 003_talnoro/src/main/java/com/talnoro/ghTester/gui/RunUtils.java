/*
 * Compiles a project resource into an action tree and wraps that tree in a factory that builds
 * runnable test tasks. createActionNodeProvider loads the resource. createTestTaskFactory then
 * calls X_createTestTree, which asks the provider to append its actions under a new root and
 * records the root and a fail action on the compile context. The factory's create method makes one
 * task per call. Every task shares the same root and compile context, so compilation has to finish
 * before any task is created.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.commandline.InteractivePerformanceRunTarget;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.EnvironmentTaskTask;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;

/**
 * Utility methods for executing test data.
 */

public class RunUtils {

    private RunUtils() {}

    /**
     * Loads the resource with an execution deserialisation context. It returns null when loading
     * throws or when the result is not an ActionNodeProvider; a null resource also fails the
     * instanceof test.
     */
    public static ActionNodeProvider createActionNodeProvider(final Project project, final String resourceID) {
        ResourceDeserialisationContext context;
        try{
            context = ResourceDeserialisationContext.createExecutionContext();
            final EditableResource er = project.getApplicationModel().getEditableResource(resourceID, context);

            if(!(er instanceof ActionNodeProvider)) {
                return null;
            }

            return (ActionNodeProvider)er;
        } catch(final Exception x){
            // the resource could not be loaded
        }

        return null;
    }

    /**
     * Returns null when compilation fails. Providers that are EnvironmentTaskDefinition get the
     * environment-task factory, so their tasks also carry a phase.
     */
    public static TestTaskFactory createTestTaskFactory(final ActionNodeProvider provider, final CompileContext compileContext) {
        TestTaskFactory ret = null;

        final Node<Action> actions = X_createTestTree(provider, compileContext);
        if(actions != null) {
            if (provider instanceof EnvironmentTaskDefinition) {
                ret = new EnvironmentTaskTaskFactory(InteractivePerformanceRunTarget.getMode(provider), actions, compileContext);
            } else {
                ret = new TestTaskFactory(InteractivePerformanceRunTarget.getMode(provider), actions, compileContext);
            }
        }

        return ret;
    }

    public static ILaunch createCompilationFailureJob(final String resourceID, final IApplicationModel model, final CompileContext compileContext, final TestContext testContext, final JobData.JobDataConsoleProvider testConsoleProvider) {
        return new CompilationFailureJob(resourceID, model, compileContext, testContext, testConsoleProvider);
    }

    /**
     * Any exception thrown by appendActions is printed and treated like a false result, so callers
     * see only null.
     */
    private static Node<Action> X_createTestTree(final ActionNodeProvider provider, final CompileContext compileContext) {
        final Node<Action> root = new Node<Action>();
        try {
            final boolean compileSuccess = provider.appendActions(root, compileContext);
            if(!compileSuccess) {
                return null;
            }
        }
        catch(final Exception ex) {
            ex.printStackTrace();
            return null;
        }

        compileContext.setRootNode(root);

        // The fail action is chosen only after appendActions, because compiling a run profile is
        // what puts its properties into the context. CONTINUE needs both properties and
        // continueOnFail; otherwise BREAK is used, including when no properties were set.
        IterateActionParameter rpp = compileContext.getRunProfileProperties();
        if(rpp != null && rpp.isContinueOnFail()) {
            compileContext.setFailAction(TaskControl.CONTINUE);
        }
        else {
            compileContext.setFailAction(TaskControl.BREAK);
        }

        return root;
    }

    public static class TestTaskFactory {

        protected final Class<? extends ActionNodeProvider > m_mode;
        protected final Node<Action> m_root;
        protected final CompileContext m_cxt;

        TestTaskFactory(final Class<? extends ActionNodeProvider> mode, final Node<Action> root, final CompileContext cxt){
            m_mode = mode;
            m_root = root;
            m_cxt = cxt;
        }

        /**
         * Each call builds a fresh task from the shared root and compile context, then copies
         * per-run settings onto it.
         */
        public TestTask create(final TestContext context, final IApplicationItem resource) {

            context.setSourceName(resource.getDisplayPath());

            TestTask task = newTask(context, resource);
            task.setFailAction(m_cxt.getFailAction());

            // With no run profile properties the task's max test time is left as newTask set it.
            // With properties but the limit turned off it is set to -1.
            if (m_cxt.getRunProfileProperties() != null) {
                if(m_cxt.getRunProfileProperties().isUseMaxTestTime()) {
                    task.setMaxTestTime(m_cxt.getRunProfileProperties().getMaxTestTime());
                }
                else {
                    task.setMaxTestTime(-1L);
                }
            }

            // Tags are reset to their defaults before the inbound bindings are applied, so bound
            // values win. Reversing the two steps would wipe the bindings.
            final TagDataStore tagDataStore = task.getContext().getTagDataStore();
            // ensure the defaults are set
            tagDataStore.resetAllToDefault();

            if(m_cxt.getInboundBindings() != null) {
                TagDataStores.setValues(tagDataStore, m_cxt.getInboundBindings(), task.getContext().getTagReplacer());
            }

            task.setTransportContexts(m_cxt.getTransportContexts());

            return task;
        }

        /**
         * Hook overridden by EnvironmentTaskTaskFactory so that create can stay shared.
         */
        protected TestTask newTask(final TestContext context, final IApplicationItem resource) {
            return new TestTask(m_mode, m_root, context, resource, m_cxt.getSecurityToken());
        }

        public Node<Action> getRoot() {
            return m_root;
        }

        public CompileContext getContext() {
            return m_cxt;
        }
    }

    public static class EnvironmentTaskTaskFactory extends TestTaskFactory {
        EnvironmentTaskTaskFactory(final Class<? extends ActionNodeProvider> mode, final Node<Action> root, final CompileContext cxt) {
            super(mode, root, cxt);
        }

        @Override
        protected TestTask newTask(final TestContext context, final IApplicationItem resource) {
            // Defaults to BOTH unless the compile context is an environment-task compile context,
            // which supplies its own phase.
            EnvironmentTaskExecutor.EnvironmentTaskPhase phase = EnvironmentTaskExecutor.EnvironmentTaskPhase.BOTH;
            if (getContext() instanceof EnvironmentTaskExecutor.EnvironmentTaskCompileContext) {
                phase = ((EnvironmentTaskExecutor.EnvironmentTaskCompileContext)getContext()).getPhase();
            }

            return new EnvironmentTaskTask(m_mode, m_root, context, resource, m_cxt.getSecurityToken(), phase);
        }
    }
}
