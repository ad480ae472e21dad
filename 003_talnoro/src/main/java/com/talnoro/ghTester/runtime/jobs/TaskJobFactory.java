/*
 * Builds a runnable job for a resource from parts that subclasses supply: action node provider,
 * compile context, test context, application model and console provider. createTaskJob compiles
 * through RunUtils.createTestTaskFactory, sets the logger's tracer context, can show the compile
 * tree, copies stub-related properties from the compile context into the test context, and wraps
 * the new TestTask in a TestTaskJobAdapter that reports the compile context's extended metrics. If
 * compiling gives no factory, a compilation failure job is returned instead.
 */
package com.talnoro.ghTester.runtime.jobs;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.commandline.InputProperties;
import com.talnoro.ghTester.engine.utils.ActionTreeDialog;
import com.talnoro.ghTester.gui.ActionNodeProvider;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.RunUtils;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TestTaskJobAdapter;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.testexecution.model.ExecuteResourceModifiers;

/**
 * Abstract contract for creating test and stub jobs from an application
 * model and compile context.
 */
public abstract class TaskJobFactory {

    /**
     * The mere presence of this property in the compile context triggers the user tag update; its
     * value is never read.
     */
    public static final String INPUT_TAG_KEY = "com.greenhat.input.tags";

    private final ExecuteResourceModifiers m_modifiers;

    public TaskJobFactory(final ExecuteResourceModifiers modifiers) {
        m_modifiers = modifiers;
    }

    public abstract ActionNodeProvider getActionNodeProvider();
    public abstract CompileContext getCompileContext();
    public abstract TestContext getTestContext();
    public abstract String getResourceID();
    public abstract IApplicationModel getApplicationModel();
    public abstract JobData.JobDataConsoleProvider getConsoleProvider();

    /**
     * Copies stub values from the compile context into the test context as variables. The response
     * time, operation, routing list and stats reporter factory are set even when the property is
     * null, while the phase notifier is set only when present.
     */
    private void X_setStubProperties(final TestContext tc, final CompileContext cc) {
        Object o = cc.getProperty(INPUT_TAG_KEY );
        if( o != null ) {
            InputProperties.updateUserTagDataStore( tc.getTagDataStore() );
        }
        o = cc.getProperty("__stubResponseTimeProperty");
        if (cc != null) {
            tc.setVariableValue("__stubResponseTimeProperty", o);
        }
        o = cc.getProperty("__stubOperation");
        if (cc != null) {
            tc.setVariableValue("__stubOperation", o);
        }
        o = cc.getProperty("__stubPhaseNotifierProperty");
        if (o != null) {
            tc.setVariableValue("__stubPhaseNotifierProperty", o);
        }
        Object object = cc.getProperty("ROUTING_ACTIVITY_LIST_PROPERTY");
        tc.setVariableValue("ROUTING_ACTIVITY_LIST_PROPERTY", object);
        object = cc.getProperty("__stubStatsReporterFactory");
        tc.setVariableValue("__stubStatsReporterFactory", object);
    }

    /**
     * Creates a test task job.
     */
    public final ILaunch createTaskJob(final LogType type, final IApplicationItem item) {
        final ActionNodeProvider actionNodeProvider = getActionNodeProvider();
        final CompileContext compileContext = getCompileContext();

        // Returns null, not a failure job, when either part is missing; the provider is not
        // disposed on this path.
        if (actionNodeProvider == null || compileContext == null) {
            return null;
        }

        try {
            final RunUtils.TestTaskFactory taskFactory = RunUtils.createTestTaskFactory(actionNodeProvider, compileContext);
            if (taskFactory == null) {
                // The finally block still disposes the provider on this path.
                return createFailureJob();
            }

            final TestContext testContext = getTestContext();
            // Uses the caller's type and item; X_createTestTaskJob sets the tracer again with
            // LogType.Test and the item found by resource id.
            if(testContext.getLogger() != null ) {
                testContext.getLogger().setTracerContext(type, testContext, item, taskFactory.getRoot());
            }

            X_createEasterEggEvent(taskFactory);

            final ILaunch job = X_createTestTaskJob(taskFactory);
            // Listeners on the compile context see the job before it is returned.
            compileContext.notifyJobCreatedListeners(job);
            return job;
        } finally {
            // Runs on success, on the failure-job path and on exceptions.
            actionNodeProvider.dispose();
        }
    }

    /**
     * Creates a failure job, which can be returned instead of the real task job.
     */
    public final ILaunch createFailureJob() {
        // Built from the same subclass parts as the real job, so callers can use it in the task
        // job's place.
        return RunUtils.createCompilationFailureJob(
                getResourceID(), getApplicationModel(), getCompileContext(),
                getTestContext(), getConsoleProvider());

    }

    private void X_createEasterEggEvent(final RunUtils.TestTaskFactory taskFactory) {
        // Shown only when the modifiers ask for the compile tree, as a modal dialog before the job
        // is created.
        if (m_modifiers != null && m_modifiers.isShowCompileTree()) {
            final ActionTreeDialog dlg = new ActionTreeDialog(null, taskFactory.getRoot());
            dlg.setModal(true);
            dlg.setVisible(true);
        }
    }

    /**
     * Creates a test task job for a compiled test.
     */
    private ILaunch X_createTestTaskJob(final RunUtils.TestTaskFactory taskFactory) {

        if(getTestContext().getLogger() != null ) {
            getTestContext().getLogger().setTracerContext(LogType.Test, getTestContext(), getApplicationModel().getItem(getResourceID()), taskFactory.getRoot());
        }

        final TestContext tc = getTestContext();
        // Must run before create so that the task is built on a test context that already holds
        // the stub variables.
        X_setStubProperties(tc, taskFactory.getContext());

        final TestTask task = taskFactory.create(tc, getApplicationModel().getItem(getResourceID()));

        // Read once here; the adapter returns this same object on every call.
        final ILaunchExtendedMetrics  extendedMetrics = taskFactory.getContext().getExtendedMetrics();

        return new TestTaskJobAdapter(task, tc.createGHTesterJobData(task)) {
            @Override
            public ILaunchExtendedMetrics getExtendedMetrics() {
                return extendedMetrics;
            }
        };
    }
}
