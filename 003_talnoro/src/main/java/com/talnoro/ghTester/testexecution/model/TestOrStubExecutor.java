/*
 * Runs one test or stub resource by fetching it, building a compile context for it and turning it
 * into a launch job that the workspace job executor runs in its own thread. execute copies updated
 * input tag values and stub pass-through overrides onto the resource. It then either hands off to
 * VirtualAppExecutor, builds a job tied to the current test cycle's execution id, or creates a
 * plain test task. Status listeners from the modifiers are attached to the job, and when the
 * resource has selected environment tasks, EnvironmentTaskExecutor runs them together with the
 * job. Exceptions during setup become compile errors in the context, and any compile error leads
 * to a problems dialog and a false result.
 */
package com.talnoro.ghTester.testexecution.model;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EnvironmentTasksSelectionProperties;
import com.talnoro.ghTester.gui.EnvironmentTasksUtiliser;
import com.talnoro.ghTester.gui.ResourceProblemSource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestResourceProblemSource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ScenarioContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.runtime.logging.TestLogger;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2ModelProvider;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.problems.OverriddenSourceProblem;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.problems.gui.GoToProblemActionFactory;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.ExceptionUtils;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;

public class TestOrStubExecutor implements ResourceExecutor {

	/**
	 * This method updates the tag values in the input tags fields of the resource
	 * to the value set in the new tag data store
	 */
	private void updateInputTagValues(ExecutorContext context, EditableResource resource, TagDataStore new_tds, List<String> inputTags) {
		// Changes only tags that are named in inputTags, exist on the resource and have a non-null
		// value in new_tds; each such value becomes both the tag's current value and its default.
		// A null new_tds changes nothing, and context is not read.
		TagDataStore tagDataStore = resource.getTagDataStore();
		if (new_tds != null) {
			Iterator<String> it = inputTags.iterator();
			while (it.hasNext()) {

				String tagName = it.next();
				Tag tag = tagDataStore.getTag(tagName);
				if (tag != null) {
					if (new_tds.getValue(tagName) != null) {
						tagDataStore.setValue(tagName, new_tds.getValue(tagName));
						tagDataStore.getTag(tagName).setDefaultValue(new_tds.getValue(tagName));
					}
				}
			}
		}
	}

	@Override
	public boolean execute(ExecutorContext context, IApplicationItem item, ExecuteResourceModifiers mods, IProgressMonitor monitor) {
		ILaunch job = null;
		CompileContext cxt = context.getWorkspace().createCompileContext();
		// Puts the workspace's stub statistics report manager into the compile context under this
		// property key.
		cxt.setProperty("__stubStatsReporterFactory", context.getWorkspace().getStubStatReportManager());
		cxt.setSecurityToken(context.getProject().getSecurityToken());

		EditableResource resource = null;
		try {
			resource = context.getResourceFetcher().fetch(item);
			cxt.setProgressMonitor(monitor);

			updateInputTagValues(context, resource, mods.getUpdatedTagDataStore(), mods.getInputTags());

			Environment environment = context.getExecutionEnvironment();
			cxt.setEnvironment(context.getEnvironmentID(), environment) ;

			cxt.setSelectedRule(mods.getSelectedRule());

			// The stub's pass-through overrides are cleared and then refilled from the modifiers,
			// so overrides from an earlier run never carry into this one.
			if(resource instanceof StubDefinition) {
				((StubDefinition) resource).getPassThroughOverrides().clear() ;
				((StubDefinition) resource).getPassThroughOverrides().putAll(mods.getPassThroughOverrides()) ;
			}

			if(resource instanceof StubEditorV2ModelProvider) {
				StubEditorV2ModelProvider stub = (StubEditorV2ModelProvider) resource;
				// Returning here skips the listener attachment, the job launch and the
				// compile-error check below, so a virtual-app run reports only what
				// VirtualAppExecutor returns.
				if(stub.isExecutedAsVirtualApp()) {
					return VirtualAppExecutor.execute(context, item, mods, monitor, resource);
				}
			}

			// A non-null execution id means a test cycle is active. The job is then built with a
			// ScenarioContext that carries the environment, that id and a start time, and the task
			// records the id as its parent; otherwise a plain test task is created from the
			// modifiers.
			Future<Object> executionId = TestCycleManager.getInstance().getExecutionId();
			if (executionId != null){

				TestLogger logger = TestTask.newTracer();
				cxt.setLogger(logger);
				ScenarioContext testRunCxt = new ScenarioContext(null, cxt);
				testRunCxt.setEnvironment(context.getEnvironmentID(), environment);
				testRunCxt.setExecutionID(executionId);
				testRunCxt.setStartNanoTime(System.nanoTime());
				job = context.createTaskJob(cxt, resource, testRunCxt);
				// createTaskJob may return null, in which case nothing is launched below.
				if(job != null){
					job.getData().getTestTask().setParentExecutionID(executionId);
				}
			}else{
				job = context.createTestTask(cxt, resource, null, mods);
			}
		}
		catch (Exception ex) {
			// The resource is looked up again by item ID because resource is still null when the
			// fetch itself threw.
			EditableResource srcER = context.getProject().getApplicationModel().getEditableResource(item.getID());
			cxt.addCompileError(srcER, ExceptionUtils.throwableToString(ex), ex);
		}

		// A null job, from an exception or a failed creation, skips launching and falls through to
		// the compile-error check.
		if (job != null) {
			for (JobStatusListener listener : mods.getJobStatusListeners()) {
				job.addJobStatusListener(listener);
			}

			if (resource instanceof EnvironmentTasksUtiliser) {
				final EnvironmentTasksSelectionProperties etProps = ((EnvironmentTasksUtiliser) resource).getEnvironmentTasksSelectionProperties();

				// With at least one environment task selected, EnvironmentTaskExecutor runs the
				// tasks and the job on a new thread, and true is returned at once. The job-model
				// registration and the compile-error check below are skipped.
				if (!etProps.getSelectedTaskReferences().isEmpty()) {
					EnvironmentTaskExecutor executor = new EnvironmentTaskExecutor();
					executor.executeTasksAndJobInNewThread(job, cxt, context, mods, monitor, etProps);
					return true;
				}
			}

			context.getWorkspace().getJobModel().addInfo(job);
			context.getWorkspace().getJobExecutor().executeInOwnThread(job);
		}

		// Errors recorded in cxt, including any added by the catch block above, are shown against
		// the item's resource and make the call return false.
		if (cxt.getCompileErrors().size() != 0) {
			EditableResource srcER = context.getProject().getApplicationModel().getEditableResource(item.getID()) ;
			assert srcER instanceof TestDefinition ;
			X_showCompileErrors(context, (TestDefinition) srcER, cxt.getCompileErrors());
			return false;
		}

		return true;
	}

	/*
	 * Show compile errors in a problems dialog
	 */
	private void X_showCompileErrors(ExecutorContext context, TestDefinition td, List<Problem> errors) {
		// An empty list shows no dialog.
		if (errors.size() == 0) {
			return;
		}

		String message = "";
		GoToProblemActionFactory factory = null;

		// With a test definition, the message names its technical description in bold next to the
		// error count, and a go-to factory lets the dialog open the resource. Without one, only
		// the count is shown and no go-to action is offered.
		if (td != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
			sb.append(MessageFormat.format(GHMessages.TestOrStubExecutor_testHadCompileErrors, new Object[] { new StringBuilder("<b>'").append(td.getTechnicalDescription()).append("'</b>").toString(), new StringBuilder("<b>").append(errors.size()).append("</b>").toString() }));
			sb.append("</html>");

			message = sb.toString();
			factory = new ResourceGotoFactory(context.getWorkbenchWindow(), context.getProject());
		}
		else {
			message = new StringBuilder("<html>").append(MessageFormat.format(GHMessages.TestOrStubExecutor_followingCompileErrors, new StringBuilder("<b>").append(errors.size()).append("</b>").toString())).append("</html>").toString();
		}

		ProblemsModel model = new ProblemsModel();
		for (Problem problem : errors) {
			// Each problem's source is cast to ResourceProblemSource and rewrapped with td, so
			// problems appear against the test; a source of any other type throws
			// ClassCastException here.
			ProblemSource ps = new TestResourceProblemSource((ResourceProblemSource) problem.getSource(), td);
			model.addProblem(new OverriddenSourceProblem(problem, ps));
		}

		DefaultProblemsDialog dialog = new DefaultProblemsDialog(context.getWorkbenchWindow().getFrame(), GHMessages.TestOrStubExecutor_compilationErrors, message, model, factory);
		GeneralGUIUtils.centreOnScreen(dialog);
		dialog.setVisible(true);
	}

}
