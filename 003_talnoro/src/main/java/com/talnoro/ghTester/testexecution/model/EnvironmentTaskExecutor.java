/*
 * Compiles and launches environment tasks, which are resources with separate prepare and cleanup
 * actions, either on their own or ahead of a main job. execute fetches one task and launches it
 * once without waiting, and it reports failure only for compile errors.
 * executeTasksAndJobInNewThread hands the main job to a background thread. That thread runs each
 * selected task's prepare phase to completion, registers a listener that starts the task's cleanup
 * phase when the main job is finalised, and then starts or fails the main job. The thread and the
 * main job's termination listener share a cancellation flag and the running task job, guarded by
 * synchronized methods, so a cancellation either refuses the next task or terminates the one in
 * flight.
 */
package com.talnoro.ghTester.testexecution.model;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EnvironmentTaskDefinition;
import com.talnoro.ghTester.gui.EnvironmentTasksSelectionProperties;
import com.talnoro.ghTester.gui.ResourceProblemSource;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestResourceProblemSource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.EnvironmentTaskJob;
import com.talnoro.ghTester.runtime.jobs.FailableJob;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobExecutor;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.runtime.jobs.TerminationEventProvider;
import com.talnoro.ghTester.runtime.jobs.TerminationListener;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.runtime.testsuite.JobExecutionManager;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.problems.OverriddenSourceProblem;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.problems.gui.GoToProblemActionFactory;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.ExceptionUtils;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Holds no state of its own; all per-launch state lives in the background thread object.
 */
public class EnvironmentTaskExecutor implements ResourceExecutor {
	/**
	 * Executes the given environment task.
	 */
	public boolean execute(ExecutorContext context,
			               IApplicationItem environmentTaskItem,
			               ExecuteResourceModifiers mods,
			               IProgressMonitor monitor)  {

		// The phase comes from the modifiers; a null phase becomes BOTH in
		// EnvironmentTaskCompileContext, so both the prepare and teardown stages are included.
		EditableResource resource = context.getResourceFetcher().fetch(environmentTaskItem);
		// Passes false and null, so the job runs on the executor's own thread with no cancellation
		// link and no shared context, and this call returns before the job ends.
		ExecutionState state = executeTask(context, resource, mods, monitor, false, null, mods.getPhase(), null);
		
		// Only a compile error yields false; a FAIL or OK result, read right after launch, both
		// return true.
		return state != ExecutionState.COMPILE_ERROR;
	}

	/**
	 * The tasks are started asynchronously. The main Job is only started once
	 * all the tasks have completed.
	 */
	public void executeTasksAndJobInNewThread(ILaunch job,
			                                   CompileContext compileContext, 
			                                   ExecutorContext context,
			                                   ExecuteResourceModifiers mods,
			                                   IProgressMonitor monitor,
			                                   EnvironmentTasksSelectionProperties etProps) {
		
		// Returns at once; the thread itself adds the main job to the job model and starts it,
		// unless the tasks failed and prevention is on.
		EnvironmentTasksUtilizerExecutionThread t = new EnvironmentTasksUtilizerExecutionThread(job, compileContext, context, mods, monitor, etProps);
		t.start();
	}
	
	/**
	 * Outcome of one task run: COMPILE_ERROR wins over the job's state, FAIL covers a failed or
	 * cancelled job or a task skipped because the main job was cancelled, and OK covers everything
	 * else.
	 */
	private enum ExecutionState {
		COMPILE_ERROR,
		FAIL,
		OK
	}
	
	/**
	 * With waitForCompletion true, this blocks until the task job terminates, so the returned
	 * state reflects the finished job; with false, the state is read just after launch.
	 * executionThread is passed only for prepare runs, letting cancellation be checked and the
	 * running job recorded. sharedContext is the same object for one task's prepare and cleanup
	 * runs.
	 */
	private static ExecutionState executeTask(ExecutorContext executorCtx, 
										      EditableResource environmentTask,
										      ExecuteResourceModifiers mods,
										      IProgressMonitor monitor,
										      boolean waitForCompletion,
										      EnvironmentTasksUtilizerExecutionThread executionThread,
										      EnvironmentTaskPhase phase,
										      Context sharedContext) {
		
		// Each run gets a fresh compile context carrying its phase, the monitor and the execution
		// environment, so errors from one run never show up in another.
		EnvironmentTaskCompileContext compileCtx = createCompileContext(executorCtx, monitor, phase);
		
		ILaunch envTaskJob = null;

		try {
			envTaskJob = createEnvironmentTaskJob(executorCtx, environmentTask, mods, compileCtx, sharedContext);
			// setCurrentJob both records the job, so handleJobCancelled can terminate it, and
			// refuses it if the main job was already cancelled; a refused job is never registered
			// or launched.
			if (executionThread != null && !executionThread.setCurrentJob(envTaskJob)) {
				// Main job was cancelled - don't execute the task
				return ExecutionState.FAIL;
			}
		} catch (Exception ex) {
			// Failing to build the job is recorded as a compile error against the task instead of
			// being thrown, and envTaskJob stays null, so nothing is launched and the error branch
			// below returns COMPILE_ERROR.
			compileCtx.addCompileError(
					environmentTask,
					ExceptionUtils.throwableToString(ex),
					ex);
		}
		
		if (envTaskJob != null) {
			// Listeners are attached before launch so they observe every phase change of the task
			// job.
			for (JobStatusListener listener : mods.getJobStatusListeners()) {
				envTaskJob.addJobStatusListener(listener);
			}
			executorCtx.getWorkspace().getJobModel().addInfo(envTaskJob);
			executeJob(executorCtx.getWorkspace().getJobExecutor(), envTaskJob, waitForCompletion);
		}
		
		// Any errors gathered in compileCtx take precedence over the job's state; a job that was
		// built has already been launched by this point.
		if (!compileCtx.getCompileErrors().isEmpty()) {
			assert(environmentTask instanceof EnvironmentTaskDefinition);
			showCompileErrors(executorCtx, (TestDefinition) environmentTask, compileCtx.getCompileErrors());
			return ExecutionState.COMPILE_ERROR;
		}
		
		// A state of FAILED or CANCELLED gives FAIL; any other state, including one that is still
		// running when not waited on, gives OK.
		return hasFailedOrCancelled(envTaskJob) ? ExecutionState.FAIL : ExecutionState.OK;
	}
	
	private static ILaunch createEnvironmentTaskJob(ExecutorContext executorCtx, 
			                                         EditableResource environmentTask,
			                                         ExecuteResourceModifiers mods,
			                                         EnvironmentTaskCompileContext compileCtx,
			                                         Context sharedContext) {
		
		// The executor context builds the underlying test launch from the phase-aware compile
		// context and the shared runtime context.
		ILaunch envTaskJob = executorCtx.createTestTask(compileCtx, 
				                                         environmentTask, 
				                                         sharedContext,
				                                         mods);
		// Wrapping tags the launch with the phase, which the constructor has already defaulted to
		// BOTH if it was null.
		return new EnvironmentTaskJob(envTaskJob, compileCtx.phase);
	}
	
	
	private static EnvironmentTaskCompileContext createCompileContext(ExecutorContext executorCtx, 
															          IProgressMonitor monitor, 
															          EnvironmentTaskPhase phase) {
		// The workspace compile context becomes the parent of the phase-specific context.
		EnvironmentTaskCompileContext context = new EnvironmentTaskCompileContext(
				phase,
				executorCtx.getWorkspace().createCompileContext());
		context.setProgressMonitor(monitor);
		Environment environment = executorCtx.getExecutionEnvironment();
		context.setEnvironment(executorCtx.getEnvironmentID(), environment);
		return context;
	}

	private static void executeJob(JobExecutor jobExecutor, ILaunch envTaskJob, boolean waitForCompletion) {
		// Prepare runs take this path: a JobExecutionManager runs the job, and awaitTermination
		// blocks, so tasks run one at a time and each result is final before the next task or the
		// main job starts.
		if (waitForCompletion) {
			JobExecutionManager mgr = JobExecutionManager.create(jobExecutor);
			mgr.execute(envTaskJob);
			mgr.awaitTermination();
		} else {
			// Cleanup runs and single runs from execute are launched without waiting.
			jobExecutor.executeInOwnThread(envTaskJob);
		}
	}

	/**
	 * Returns <code>TRUE</code> if the given job has failed or been cancelled.
	 */
	private static boolean hasFailedOrCancelled(ILaunch envTaskJob) {
		// A null job counts as neither failed nor cancelled.
		if (envTaskJob != null && (
				envTaskJob.getState() == JobState.FAILED ||
					envTaskJob.getState() == JobState.CANCELLED)) {
			return true;
		}
		return false;
	}
	
	private static void showCompileErrors(ExecutorContext context, TestDefinition td, List<Problem> errors) {
		// With an empty list, no dialog is built.
		if (errors.size() == 0) {
			return;
		}
		GoToProblemActionFactory factory = null;
		String message;
		// With a task definition, the message names the task and a go-to factory is supplied;
		// without one, the dialog has no go-to actions.
		if (td != null) {
			message = new StringBuilder()
					.append("<html>The task <b>")
					.append("'").append(td.getTechnicalDescription()).append("'")
					.append("</b> had the following <b>").append(errors.size()).append("</b> compile error(s)")
					.append("<html>")
				.toString();
			factory = new ResourceGotoFactory(context.getWorkbenchWindow(), context.getProject());
		}
		else {
			message =  new StringBuilder()
				.append("There were the following <b>").append(errors.size()).append("</b> compile error(s)")
			.toString();
		}
		
		ProblemsModel model = new ProblemsModel();
		for(Problem problem : errors) {
			// Each problem is re-sourced with the task definition so the go-to action can find
			// both the test and the resource; every source is cast to ResourceProblemSource.
			ProblemSource ps = new TestResourceProblemSource((ResourceProblemSource)problem.getSource(), td);
			model.addProblem(new OverriddenSourceProblem(problem, ps));
		}
		
		DefaultProblemsDialog dialog = new DefaultProblemsDialog(
				context.getWorkbenchWindow().getFrame(),
				GHMessages.EnvironmentTaskExecutor_ProblemDialogTitle,
				message,
				model,
				factory);
		GeneralGUIUtils.centreOnScreen(dialog);
		dialog.setVisible(true);
	}
	
	/**
	 * BOTH covers prepare and cleanup together; how each value maps to stages is defined in
	 * shouldAppendStage.
	 */
	public enum EnvironmentTaskPhase {
		BOTH, PREPARE, CLEANUP;
	}
	
	/**
	 * A compile context limited to the stages of one phase, keeping its parent's settings through
	 * the super constructor.
	 */
	public static class EnvironmentTaskCompileContext extends CompileContext {
		private final EnvironmentTaskPhase phase;
		
		private EnvironmentTaskCompileContext(EnvironmentTaskPhase phase, CompileContext parent) {
			super(parent);
			// A null phase is treated as BOTH, so phase is never null after construction.
			if (phase == null) {
				phase = EnvironmentTaskPhase.BOTH;
			}
			this.phase = phase;
		}
		
		public EnvironmentTaskPhase getPhase() {
			return phase;
		}
		
		@Override
		public boolean shouldAppendStage(TestStage stage) {
			// BOTH appends MAIN and TEAR_DOWN, PREPARE appends only MAIN, and CLEANUP appends only
			// TEAR_DOWN, and any other stage is always dropped; for example, a CLEANUP context
			// asked about MAIN returns false.
			switch (phase) {
				case BOTH:
					if (stage == TestStage.MAIN || stage == TestStage.TEAR_DOWN)
						return true;
					return false;
				case PREPARE:
					if (stage == TestStage.MAIN)
						return true;
					return false;
				case CLEANUP:
					if (stage == TestStage.TEAR_DOWN)
						return true;
					return false;
				default:
					// The constructor rules out null, so this is reached only by a constant not
					// listed above.
					throw new IllegalArgumentException();
			}
		}
		
		public static EnvironmentTaskCompileContext createPrepareContext(CompileContext parent) {
			return new EnvironmentTaskCompileContext(EnvironmentTaskPhase.PREPARE, parent);
		}
		
		public static EnvironmentTaskCompileContext createCleanUpContext(CompileContext parent) {
			return new EnvironmentTaskCompileContext(EnvironmentTaskPhase.CLEANUP, parent);
		}
	}
	
	/**
	 * One instance is created for each task and passed to both its prepare run and its cleanup
	 * run.
	 */
	public static class EnvironmentTaskContext extends Context {
		
		public EnvironmentTaskContext(Context parent, CompileContext compileContext) {
			super(LogType.EnvironmentTask, "Environment", parent, compileContext);
		}

		@Override
		public ConsoleWriter getConsoleWriter() {
			// This context has no console writer; any call throws.
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Executes the environment tasks on a separate thread and then
	 * starts the main job.
	 */
	private class EnvironmentTasksUtilizerExecutionThread extends Thread {
		private final ILaunch job;
		private final CompileContext compileContext;
		private final ExecutorContext context;
		private final ExecuteResourceModifiers mods;
		private final IProgressMonitor monitor;
		private final EnvironmentTasksSelectionProperties etProps;
		
		/**
		 * Set once by the termination listener and read by the task loop; all access goes through
		 * synchronized methods.
		 */
		private boolean mainJobCancelled = false;
		/**
		 * The task job now running under this thread, terminated if the main job is cancelled.
		 */
		private ILaunch currentTaskJob;
		private TerminationListener listener = null;
		
		private EnvironmentTasksUtilizerExecutionThread(ILaunch parentJob,
				                             CompileContext compileContext, 
				                             ExecutorContext context,
				                             ExecuteResourceModifiers mods,
				                             IProgressMonitor monitor,
				                             EnvironmentTasksSelectionProperties etProps) {
			super();
			this.job = parentJob;
			this.compileContext = compileContext;
			this.context = context;
			this.mods = mods;
			this.monitor = monitor;
			this.etProps = etProps;
			
			// Only a main job that provides termination events can signal cancellation; for any
			// other job, the flag is never set.
			if (parentJob instanceof TerminationEventProvider) {
				listener = new TerminationListener() {
					public void terminateInvoked(TerminationTrigger trigger) {
						handleJobCancelled();
					}
				};
				((TerminationEventProvider)parentJob).addTerminationListener(listener);
			}
		}
		
		@Override
		public void run() {

			// Get the list of environment tasks to be executed and then proceed to
			// execute them, one at a time. The main job is not started if the tasks
			// failed and execution should be prevented on failure.
			boolean tasksOK = executeTasks(etProps.getSelectedTaskReferences());
			// When prevention is on and a task failed, the main job is failed or terminated and is
			// never added to the model or started; otherwise it is started whatever the tasks
			// returned.
			if (etProps.isPreventExecutionOnFailure() && !tasksOK) {
				// Some or all of the tasks failed - we need to fail the main job
				if (job instanceof FailableJob) {
					((FailableJob)job).fail(GHMessages.EnvironmentTaskExecutor_ErrorMessage);
				}
				else {
					// A job that cannot be failed is terminated with an internal trigger instead.
					job.terminate(TerminationTrigger.INTERNAL);
				}
			}
			else {			
				// Add the job to the main model and execute it.
				context.getWorkspace().getJobModel().addInfo(job);
				context.getWorkspace().getJobExecutor().executeInOwnThread(job);
			}
		}
		
		/**
		 * Runs on whichever thread terminates the main job; sharing a lock with setCurrentJob
		 * means a task job is either refused or recorded and then terminated here. The listener is
		 * removed so later terminations do nothing.
		 */
		private synchronized void handleJobCancelled() {
			mainJobCancelled = true;
			if (currentTaskJob != null) {
				currentTaskJob.terminate(TerminationTrigger.INTERNAL);
			}
			if (job instanceof TerminationEventProvider) {
				((TerminationEventProvider)job).removeTerminationListener(listener);
			}
		}
		
		private synchronized boolean setCurrentJob(ILaunch cJob) {
			if (mainJobCancelled) {
				return false;
			}
			
			currentTaskJob = cJob;
			return true;
		}

		private synchronized boolean isMainJobCancelled() {
			return mainJobCancelled;
		}
		
		/**
		 * @return <code>TRUE</code> if all the environment tasks completed OK,
		 * or <code>FALSE</code> if they failed.
		 */
		private boolean executeTasks(List<ResourceReference> taskRefs) {
			boolean overallOK = true;
			// Progress messages go to the main job's console so that they appear alongside its
			// output.
			Console console = job.getData().getConsole();
			IApplicationModel model = context.getProject().getApplicationModel();
			for (ResourceReference ref : taskRefs) {
				// Cancellation is checked before each task and again after its prepare run, so the
				// loop stops between tasks.
				if (isMainJobCancelled()) {
					return false;
				}
				
				// An item missing from the model, or of another type, gets a warning under its
				// last known name and is skipped without changing overallOK.
				IApplicationItem item = model.getItem(ref.getResourceID());
				if (isEnvironmentTask(item)) {
					EnvironmentTaskDefinition resource = (EnvironmentTaskDefinition) context.getResourceFetcher().fetch(item);
					// Gets a fresh context with no parent for each task, shared by that task's
					// prepare and cleanup runs.
					EnvironmentTaskContext sharedContext = new EnvironmentTaskContext(null, compileContext);
					if (resource.hasActionsForPhase(EnvironmentTaskPhase.PREPARE)) {
						console.writeln(ConsoleEventFactory.info(
								MessageFormat.format(GHMessages.EnvironmentTaskExecutor_RunningPrepareStepsMessage, item.getName())));
						// Waits for completion and passes this thread for cancellation; a failure
						// clears overallOK, but the remaining tasks still run.
						if (isFailure(executeTask(context, resource, mods, monitor, true, this, EnvironmentTaskPhase.PREPARE, sharedContext))) {
							overallOK = false;
						}
					}
					if (resource.hasActionsForPhase(EnvironmentTaskPhase.CLEANUP)) {
						// Cleanup is registered on the main job whatever the prepare result was,
						// and it also covers tasks whose prepare run failed.
						job.addJobStatusListener(new PostEnvironmentTaskStarter(console, resource, item.getName(), sharedContext));
					}
					if (isMainJobCancelled()) {
						return false;
					}
				} else {
					console.writeln(ConsoleEventFactory.warn(
							MessageFormat.format(GHMessages.EnvironmentTaskExecutor_NotFoundErrorMessage, ref.getLastKnownResourceName())));
				}
			}
			
			return overallOK;
		}
		
		private boolean isFailure(ExecutionState state) {
			// A null state does not count as a failure.
			if (state != null && (state == ExecutionState.COMPILE_ERROR || state == ExecutionState.FAIL)) {
				return true;
			}
			return false;
		}
		
		private boolean isEnvironmentTask(IApplicationItem item) {
			// Only items of this type string are treated as environment tasks.
			if (item != null && "env_task_resource".equals(item.getType())) {
				return true;
			}
			return false;
		}
		
		private final class PostEnvironmentTaskStarter implements JobStatusListener {
			private final Console console;
			private final EditableResource resource;
			private final String name;
			private final Context sharedContext;

			public PostEnvironmentTaskStarter(Console console, EditableResource resource, String name, Context sharedContext) {
				this.console = console;
				this.resource = resource;
				this.name = name;
				this.sharedContext = sharedContext;
			}

			@Override
			public void jobPhaseChanged(ILaunch job, JobState currentState, JobPhase previousPhase,
					JobPhase currentPhase) {
				
				// Cleanup starts only on FINALISED, without waiting and without this thread, so it
				// is never recorded as the current job or terminated by handleJobCancelled.
				if (currentPhase == JobPhase.FINALISED) {
					if (console != null) {
						console.writeln(ConsoleEventFactory.info(
								MessageFormat.format(GHMessages.EnvironmentTaskExecutor_RunningCleanUpSteps, name)));
					}
					executeTask(context, resource, mods, monitor, false, null, EnvironmentTaskPhase.CLEANUP, sharedContext);
				}
			}
		}
	}
}
