package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.commandline.InputProperties;
import com.talnoro.ghTester.engine.utils.ActionTreeDialog;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TestTaskJobAdapter;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.ILaunchExtendedMetrics;
import com.talnoro.ghTester.runtime.logging.TestTaskLogContext;
import com.talnoro.ghTester.testexecution.model.ExecuteResourceModifiers;

/**
 * Helper for creating test task jobs from an action node provider, a
 * compile context and a test context supplied by subclasses.
 */
public abstract class JobCreatorHelper {

	/** Compile context property key for input tags */
	public static final String INPUT_TAG_KEY = "com.greenhat.input.tags";

	private final ExecuteResourceModifiers m_modifiers;

	public JobCreatorHelper(final ExecuteResourceModifiers modifiers) {
		m_modifiers = modifiers;
	}

	public abstract ActionNodeProvider getActionNodeProvider();

	public abstract CompileContext getCompileContext();
	
	public abstract TestContext getTestContext();
	

	public abstract String getResourceID();

	public abstract IApplicationModel getApplicationModel();

	public abstract JobData.JobDataConsoleProvider getConsoleProvider();

	/**
	 * Copies stub-related compile context properties onto the test context as variables.
	 */
	private void X_setStubProperties(TestContext tc, CompileContext cc){
		
		// Input Properties
		Object inputPropertiesObject = cc.getProperty(INPUT_TAG_KEY);
		// Only the presence of the input tag property is checked; its value is not passed on.
		if (inputPropertiesObject != null) {
			InputProperties.updateUserTagDataStore(tc.getTagDataStore());
		}
		
		// stub time property
		Object respTimes = cc.getProperty("__stubResponseTimeProperty");
		if (cc != null) {
			tc.setVariableValue("__stubResponseTimeProperty", respTimes);
		}
		
		// stub phase notifier property
		Object phaseNotifier = cc.getProperty("__stubPhaseNotifierProperty");
		if (phaseNotifier != null){
			tc.setVariableValue("__stubPhaseNotifierProperty", phaseNotifier);
		}
		
		// routing activity list property
		Object activities = cc.getProperty("ROUTING_ACTIVITY_LIST_PROPERTY");
		// Set even when the property is absent, so the variable may be null.
		tc.setVariableValue("ROUTING_ACTIVITY_LIST_PROPERTY", activities);		
	}
	
	/**
	 * Creates a test task job, or a failure job if the test task factory could not be created.
	 * Returns null if there is no action node provider or compile context.
	 */
	public final ILaunch createTaskJob() {
		ILaunch ret = null;
		final ActionNodeProvider actionNodeProvider = getActionNodeProvider();
		// Both are required. Otherwise null is returned and the provider is not disposed.
		if (actionNodeProvider != null && getCompileContext() != null) {
			try {
		
				final RunUtils.TestTaskFactory taskFactory = RunUtils.createTestTaskFactory( actionNodeProvider, getCompileContext());
				 
				final  TestContext testContext = getTestContext();
				if (testContext.getLogger() != null) {
					testContext.getLogger().setLogContext(new TestTaskLogContext(testContext));
				}
				
				if (taskFactory != null) {
					// Shows a modal tree of the compiled actions when the modifiers request it,
					// and blocks until it is closed.
					X_createEasterEggEvent(taskFactory);
					
					ret = X_createTestTaskJob(taskFactory);
				} else {
					
					// A null factory leads to a compilation failure job instead of a test job.
					ret = createFailureJob();
				}
	
			} finally {
				// Disposed whether or not a job was created, and also when an exception escapes.
				actionNodeProvider.dispose();
			}
		}

		return ret;
	}

	/**
	 * Creates a job for the case where the compilation has failed.
	 */
	public final ILaunch createFailureJob() {
		return RunUtils.createCompilationFailureJob(getResourceID(), getApplicationModel(), getCompileContext(), getTestContext(), getConsoleProvider());
	}


	private void X_createEasterEggEvent(final RunUtils.TestTaskFactory taskFactory) {
		if (m_modifiers != null && m_modifiers.isShowCompileTree()) {
			final ActionTreeDialog dlg = new ActionTreeDialog(null, taskFactory.getRoot());
			dlg.setModal(true);
			dlg.setVisible(true);
		}
	}
	
	private ILaunch X_createTestTaskJob(final RunUtils.TestTaskFactory taskFactory) {
		if (getTestContext().getLogger() != null) {
			getTestContext().getLogger().setLogContext(new TestTaskLogContext(getTestContext()));
		}
		 final TestContext tc = getTestContext();
		 // Stub properties are copied onto the test context before the task is built from it.
		 X_setStubProperties(tc, taskFactory.getContext()); 
		 
		 // then create the test task
		 final TestTask task = taskFactory.create(tc, getApplicationModel().getItem(getResourceID()));
		 
		 // Captured once so the adapter returns the compile context's extended metrics.
		 final ILaunchExtendedMetrics extendedMetrics = taskFactory.getContext().getExtendedMetrics();
		return new TestTaskJobAdapter(task, tc.createGHTesterJobData(task)) {			
			@Override
			public ILaunchExtendedMetrics getExtendedMetrics() {
				return extendedMetrics;
			}			
		};		
	}
}
