/*
 * Runs the selected item after the user configures the run in a modal dialog. validateJobCreation
 * picks a dialog by item type: the suite dialog for test suites, the generic RunEllipsisDialog for
 * everything else. It copies the user's choices into an ExecuteResourceModifiers, and createBundle
 * then does one of two things. Either it stores an ExecutionJobDetails in the bundle field, which
 * createExecutionJobDetails later hands back, or, for RunLater, it zips the project and schedules
 * it on the server straight away. When the suite dialog supplies an allocator instruction, a
 * background SuiteGeneratorJob builds a copied suite and the item in holdItem[0] after the job is
 * executed instead.
 */
package com.talnoro.ghTester.suite.custom.ui;

import com.talnoro.eclipse.jface.action.GlobalRetargetAction;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.eclipse.ui.utils.WorkbenchUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.auth.AuthUtils;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.project.ProjectPropertiesPanel;
import com.talnoro.ghTester.gui.project.actions.ProjectPropertiesAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.suite.custom.model.SuiteExecutionFilter;
import com.talnoro.ghTester.suite.custom.runtime.Allocator;
import com.talnoro.ghTester.suite.custom.runtime.BreakException;
import com.talnoro.ghTester.suite.custom.runtime.Generate;
import com.talnoro.ghTester.suite.custom.runtime.Services;
import com.talnoro.ghTester.testexecution.TestExecutionUtils;
import com.talnoro.ghTester.testexecution.model.ExecuteResourceModifiers;
import com.talnoro.ghTester.testexecution.ui.actions.AbstractRunAction;
import com.talnoro.ghTester.testexecution.ui.actions.ComponentTreeRunnableIdProvider;
import com.talnoro.ghTester.testexecution.ui.actions.ExecutionJobDetails;
import com.talnoro.lang.Visitor;
import com.talnoro.lang.Visitors;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.progressmonitor.ProgressMonitors;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.greenhat.vie.comms.deployment1.DeploymentFactory;
import com.greenhat.vie.comms.deployment1.Scheduling;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.emf.EMFUtils;
import com.ibm.rational.rit.rtcpclient.http.StreamedBody;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.ibm.rational.rit.rtcpclient.system.RTCPSystemClient;
import com.talnoro.ghTester.testfactory.ui.componentview.Zipper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.hc.core5.http.ParseException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class RunEllipsisAction extends AbstractRunAction {
	public static final String RUN_ELLIPSIS_ACTION_ID = "run_ellipsis";

	/**
	 * Built once per class. Each create(window) call yields a GlobalRetargetAction that is
	 * registered as a part listener on that window's active page.
	 */
	private static final ActionFactory RUN_ELLIPSIS_ACTION_FACTORY = createGlobalRetargetActionFactory(RUN_ELLIPSIS_ACTION_ID);

	public static final String RUN_ELLIPSIS_LABEL = GHMessages.RunEllipsisAction_run;

	private static final String RUN_ELLIPSIS_TOOLTIP = GHMessages.RunEllipsisAction_runEllipsisAccelerator;

	/**
	 * setEnabledState is overridable and is called here. In the anonymous subclass from create,
	 * the selection check therefore runs during this constructor, before that subclass's
	 * initializer sets the text.
	 */
	protected RunEllipsisAction(final IWorkbenchPage page, final RunnableIdProvider runnableIdProvider){
		super(runnableIdProvider, page);
		setEnabledState();
	}

	private Project getProject() {
		return getWorkspace().getProject();
	}

	/**
	 * Preselection passed to RunEllipsisSuiteDialog; subclasses may override it to start on
	 * another choice.
	 */
	protected RunEllipsisSuiteDialog.Selection getDefaultSelectionAction() {
		return RunEllipsisSuiteDialog.Selection.BASELINE;
	}

	/**
	 * A null id short-circuits to null instead of querying the application model.
	 */
	protected IApplicationItem getItem(final String id) {
		return id != null ? getProject().getApplicationModel().getItem(id) : null;
	}

	protected boolean isResourceTypeActionable(final String type) {
		return TestExecutionUtils.getSupportedExecutionTypes().contains(type);
	}

	protected void setEnabledState() {
		setEnabled(true);
	}

	/**
	 * Only the first execution item is checked. An empty list or a null first item gives false,
	 * and so does a type not in TestExecutionUtils' supported execution types.
	 */
	protected boolean isSelectionItemActionable() {
		List<IApplicationItem> items = getExecutionItems();
		if (!items.isEmpty()) {
			IApplicationItem item = items.get(0);
			return item != null ? isResourceTypeActionable(item.getType()) : false;
		}
		return false;
	}

	/**
	 * The two stub resource types, matched by their exact strings, are the only ones denied remote
	 * execution. The result is passed to RunEllipsisDialog.
	 */
	private boolean allowRemoteExecution(IApplicationItem item) {
		boolean allow = true;
		if("datbase_stub_resource".equals(item.getType())){
			allow = false;
		}else if("stub_resource".equals(item.getType())){
			allow = false;
		}
		return allow;
	}

	@Override
	protected boolean validateJobCreation(List<IApplicationItem> items, IWorkbenchWindow window ) {
		bundle = null;

		if(items.isEmpty()){
			return false;
		}
		// The server URL is required before any dialog opens, even for local runs. The user may
		// set it here through project properties.
		if(!checkGhServerUrlPresent(window, getWorkspace())){
			return false;
		}

		IApplicationItem item= items.get(0);
		if (item != null) {
			if ("test_suite_resource".equals(item.getType())) {
				doSuite(item);
			} else {
				RunEllipsisDialog dlg = new RunEllipsisDialog(getPage().getWorkbenchWindow().getFrame(), getProject(), getPage().getInput(), item, allowRemoteExecution(item));
				dlg.setVisible(true);

				if (!dlg.wasCancelled()) {

					// Every dialog choice is copied into fresh modifiers. Pass-through overrides
					// are merged into the modifiers' existing map rather than replacing it.
					ExecuteResourceModifiers mods = new ExecuteResourceModifiers();
					mods.setUpdatedTagDataStore(dlg.getUpdatedTagDataStore());
					mods.setInputTags(dlg.getInputTags());
					mods.setSelectedRule(dlg.getSelectedRules());
					mods.setExecutionAgent(dlg.getExecutionAgent());
					mods.setScheduleInfo(dlg.getScheduleInfo());
					mods.setAgentTags(dlg.getAgentTags());
					mods.getPassThroughOverrides().putAll(dlg.getPassThroughOverrides());
					mods.setExecutionType(dlg.getExecutionType());

					createBundle(dlg.getEnvironmentID(), item, mods);
				}
			}
		}
		if(bundle != null){
			return true;
		}else{
			return false;
		}


	}

	@Override
	protected ExecutionJobDetails createExecutionJobDetails(List<IApplicationItem> items) {
		return bundle;
	}


	/**
	 * Null means there is nothing to run; only createBundle sets it and only validateJobCreation
	 * clears it.
	 */
	private ExecutionJobDetails bundle = null;
	private void createBundle (String environmentID, IApplicationItem item, ExecuteResourceModifiers mods) {
		// RunLater saves dirty editors first and schedules only when saveDirtyEditors returns
		// true, so the zipped project reflects the saved files.
		if (mods.getExecutionType() == ExecutionType.RunLater) {
			if(WorkbenchUtils.saveDirtyEditors(SAVE_DIRTY_EDITOR_TEXT, GHMessages.RunEllipsisAction_saveAndSchedule, getPage().getWorkbenchWindow().getFrame())) {
				pushScheduledJobToRepo(item, mods, environmentID);
			}
		} else {
			bundle = new ExecutionJobDetails(getText(), environmentID, mods, item, getProject());
		}
	}

	private void doSuite(final IApplicationItem item){

		RunEllipsisSuiteDialog dlg = new RunEllipsisSuiteDialog(getPage().getWorkbenchWindow().getFrame(), getProject(), getPage().getInput(), item, getDefaultSelectionAction());
		dlg.setVisible(true);

		if (!dlg.wasCancelled()){

			ExecuteResourceModifiers mods = new ExecuteResourceModifiers();

			final SuiteExecutionFilter filter = dlg.createFilter();

			// A non-null allocator instruction means the suite must be copied before running. A
			// null one means the original suite runs with the filter attached to the modifiers.
			RebasePanel rebase  = dlg.getRebaseComponent();
			Allocator.Instruction info = rebase.getAllocatorInstruction();
			IApplicationItem execute = null;

			if(info != null){
				execute = item;

				// One-element array shared with the job. After the job finishes, its slot holds
				// the item that is executed, and it is passed to Generate.newSuite wrapped by
				// Visitors.of.
				final IApplicationItem[] holdItem = new IApplicationItem[]{ execute };

				ProgressDialogBuilder builder = new ProgressDialogBuilder(new JobInfo(MessageFormat.format(GHMessages.RunEllipsisAction_generateNewSuite,
						info.getResourceName()), GHMessages.RunEllipsisAction_creatingCopiesOfAllReferencedResources, null)).parent(getPage().getWorkbenchWindow().getFrame());

				ProgressDialog d = builder.build();

				Job job = makeSuiteGeneratorJob(
						filter,
						info,
						rebase.isOverwriteExpectedMessages(),
						holdItem);

				// Blocks behind a progress dialog until the generation job ends.
				d.invokeAndWait(job);
				// A failed or cancelled generation aborts the whole run; nothing is scheduled or
				// executed.
				if (!job.getResult().isOK()) {
					return;
				}
				execute = holdItem[0];
			} else {
				// Only the uncopied path attaches the filter to the modifiers; in the copy path
				// the filter was already used to build the new suite.
				mods.setExecutionFilter(item, filter);
				execute = item;
			}

			mods.setAgentTags(dlg.getAgentTags());
			mods.setExecutionType(dlg.getExecutionType());
			mods.setExecutionAgent(dlg.getExecutionAgent());
			// Keyed to execute, so after copying the flag applies to the generated suite rather
			// than the original.
			mods.setOverwriteExpectedMessage(execute, rebase.isOverwriteExpectedMessages());
			mods.setScheduleInfo(dlg.getScheduleInfo());
			mods.setSlowFail(dlg.isSlowFail());

			createBundle(dlg.getEnvironmentID(), execute, mods);

		}
	}

	private Job makeSuiteGeneratorJob(final SuiteExecutionFilter filter,
			final Allocator.Instruction allocatorInstruction, final boolean makeUniqueTests,
			final IApplicationItem [] execute) {
		IApplicationModel applicationModel = getProject().getApplicationModel();
		// The cloner is made against execute[0] as it is now, that is, the original suite item.
		Allocator allocator = Allocator.Instruction.makeCloner(allocatorInstruction, applicationModel, execute[0]);
		// rebase.isOverwriteExpectedMessages() arrives here as makeUniqueTests and is handed on to
		// Services.Default.
		return new SuiteGeneratorJob(applicationModel, makeUniqueTests,
				allocator, filter, execute);
	}

	/**
	 * Background job that generates a new suite from the filtered original. It reports one
	 * progress unit per visited resource reference and stops when the monitor is cancelled.
	 */
	private final class SuiteGeneratorJob extends Job {
		private final IApplicationModel applicationModel;
		private final boolean makeUniqueTests;
		private final Allocator allocator;
		private final SuiteExecutionFilter filter;
		private final IApplicationItem [] execute;

		private SuiteGeneratorJob(IApplicationModel applicationModel,
				boolean makeUniqueTests, Allocator allocator,
				SuiteExecutionFilter filter, IApplicationItem[] execute) {
			super(GHMessages.RunEllipsisAction_generateSuite);
			this.applicationModel = applicationModel;
			this.makeUniqueTests = makeUniqueTests;
			this.allocator = allocator;
			this.filter = filter;
			this.execute = execute;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {

			// The total is filter.size(). For example, a filter of size 4 gives four units, each
			// consumed by one visit in asResourceReferenceVisitor.
			monitor.beginTask(GHMessages.RunEllipsisAction_generatingSuite, filter.size());
			try {
				Services.Default services = new Services.Default(applicationModel, allocator, makeUniqueTests,
						asResourceReferenceVisitor(monitor),
						ProgressMonitors.isCanceledPredicate(monitor));
				try {
					Generate.newSuite(
							services,
							execute[0],
							filter,
							Visitors.of(execute));
				} catch (BreakException e) {
					// A BreakException, raised when the cancel predicate fires, is turned into
					// OperationCanceledException. The Eclipse job framework reports that as a
					// cancel status, which doSuite treats as not OK.
					throw new OperationCanceledException();
				}
			} finally {
				// done() runs on success, cancel and failure alike, so the progress dialog always
				// completes.
				monitor.done();
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Each visited reference advances the monitor by one and shows its last known path as the
	 * subtask.
	 */
	private static Visitor<ResourceReference> asResourceReferenceVisitor(final IProgressMonitor monitor) {
		return new Visitor<ResourceReference>() {

			@Override
			public void visit(ResourceReference visited) {
				monitor.worked(1);
				monitor.subTask(visited.getLastKnownResourcePath());
			}
		};
	}

	/**
	 * Component-tree variant whose enablement follows the tree selection rather than always being
	 * enabled; the instance initializer sets the label.
	 */
	public static AbstractRunAction create( final IWorkbenchPage page, final ComponentTree tree ){
		return new RunEllipsisAction(page, new ComponentTreeRunnableIdProvider(tree)){
			{ 
				setText(RUN_ELLIPSIS_LABEL); 
			}	
			@Override
			protected void setEnabledState() {
				setEnabled(isSelectionItemActionable());
			}
		};
	}

	/**
	 * Plain action that is always enabled. runnableIdProvider may be null, as createRetargetAction
	 * passes it.
	 */
	public static IAction createRetarget(final IWorkbenchPage page, final RunnableIdProvider runnableIdProvider ){
		return new RunEllipsisAction(page, runnableIdProvider);
	}

	/**
	 * Global action bound to Shift+F5. It uses the label and tooltip constants, and its default
	 * handler is a RunEllipsisAction for the window's active page.
	 */
	public static IAction createRetargetAction(final GHTesterWorkspace workspace, final IWorkbenchWindow window) {

		IAction action = RUN_ELLIPSIS_ACTION_FACTORY.create(window);
		action.setText(RUN_ELLIPSIS_LABEL);
		action.setToolTipText(RUN_ELLIPSIS_TOOLTIP);
		action.setAccelerator(KeyStroke.getKeyStroke("shift F5")); //$NON-NLS-1$
		((GlobalRetargetAction)action).setDefaultActionHandler(createRetarget(window.getActivePage(), null));
		action.setGuideAccessibleName("runellipsis"); //$NON-NLS-1$

		return action;
	}

	public static ActionFactory createGlobalRetargetActionFactory(final String id) {
		return new ActionFactory(id) {

			@Override
			public IAction createAction(final IWorkbenchWindow window) {
				if (window == null) {
					// A null window is rejected before the active page is dereferenced.
					throw new IllegalArgumentException();
				}
				GlobalRetargetAction action = new GlobalRetargetAction(getId(), ""); //$NON-NLS-1$
				// Registering as a part listener lets the retarget action follow part activation
				// on this page.
				window.getActivePage().addPartListener(action);
				return action;
			}
		};
	}

	private static final String SAVE_DIRTY_EDITOR_TEXT = GHMessages.RunEllipsisAction_resourcesEditedSavedBeforeScheduling;

	/**
	 * Builds a Scheduling model holding the item id, environment id and slow-fail flag, then
	 * serialises it to XML. The project directory is streamed as a zip with that XML as
	 * METADATA.xml, and client.schedule is called inside a modal progress dialog. The outcome is
	 * shown to the user in a message dialog.
	 */
	private void pushScheduledJobToRepo(final IApplicationItem item, final ExecuteResourceModifiers mods, final String environmentId) {

		JobInfo info = new JobInfo(GHMessages.RunEllipsisAction_schedulingOnRTCP, GHMessages.RunEllipsisAction_schedulingOnRTCP, null);
		ProgressDialogBuilder dialogbuilder = new ProgressDialogBuilder(info);
		dialogbuilder.parent(getPage().getWorkbenchWindow().getFrame());
		dialogbuilder.disableButton();
		dialogbuilder.delays(250, 1000);

		ProgressDialog dialog = dialogbuilder.build();
		Job job = new Job(GHMessages.RunEllipsisAction_scheduling) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				DeploymentFactory factory = DeploymentFactory.eINSTANCE;
				Scheduling schedulingDetails = factory.createScheduling();

				schedulingDetails.getToRun().add(item.getID());
				schedulingDetails.setEnvironmentId(environmentId);
				schedulingDetails.setSlowFail(mods.isSlowFail());

				String error = null;
				final String xml = EMFUtils.getXML(schedulingDetails);

				try {
					RTCPSystemClient client = RTCPClientManager.getInstance(getRepoServerURLBase()).getSystemClient();

					// writeTo builds a new zip from the project root each time it is called; RSH
					// files are excluded, and the zipper is closed even if adding files throws.
					final StreamedBody entity = new StreamedBody() {

						public void writeTo(OutputStream outputStream) throws IOException {

							Zipper zipper = new Zipper(outputStream);

							try {
								zipper.addProjectDirectory(getProject().getRoot().getLocation().toFile(), Zipper.EXCLUDE_RSH_FILES);
								zipper.addMetaInfFile("METADATA.xml", xml); //$NON-NLS-1$
							} finally {
								zipper.close();
							}
						}
						public String getContentType() {
							return "application/x-zip"; //$NON-NLS-1$
						}
					};

					// The loop repeats only after a 401 followed by a successful revalidation. A
					// 401 with failed revalidation, a 403 or any other status ends it with an
					// error message.
					boolean retry = true;
					while (retry) {
						try {
							client.schedule(mods.getScheduleInfo().getRepositoryScheduleString(), item.getName(), getAgentDetails(mods.getAgentTags()), entity);
							error = null;
							retry = false;
						} catch (VieHttpException e) {
							final int status = e.getStatus();
							// A 401 asks the user to re-authenticate. On success error stays as it
							// was and retry stays true, so the schedule call is retried.
							if (status == 401) {
								boolean revalidated = AuthUtils.revalidateUser(getPage().getWorkbenchWindow().getFrame(), getProject());
								if (!revalidated) {
									error = MessageFormat.format(GHMessages.Security_UnauthorizedToServer, CurrentUser.getInstance().getUserName(), getProject().getProjectDefinition().getGHServerURL());
									retry = false;
								}
							} else if (status == 403) {
								error = MessageFormat.format(GHMessages.Security_ForbiddenActionOnDomain, CurrentUser.getInstance().getUserName(), "", GHMessages.ResourcePublishAction_publishingStubs); //$NON-NLS-1$
								retry = false;
							} else {
								error = MessageFormat.format(GHMessages.RunEllipsisAction_error, e.getMessage());
								retry = false;
							}
						}
					}
					
					if (error == null) {
						JOptionPane.showMessageDialog(getPage().getWorkbenchWindow().getFrame(),
								MessageFormat.format(GHMessages.RunEllipsisAction_scheduledItemName, item.getName(), mods.getScheduleInfo().getScheduleDescription()),
								GHMessages.RunEllipsisAction_jobSuccessfullyScheduled, JOptionPane.INFORMATION_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(GeneralGUIUtils.getWindowForParent(getPage().getWorkbenchWindow().getFrame()), error,
								GHMessages.RunEllipsisAction_failedToScheduleJob, JOptionPane.ERROR_MESSAGE);
					}

				} catch (IOException  | URISyntaxException  | ParseException e) {

					GHExceptionDialog.Builder b = new GHExceptionDialog.Builder(e);
					b.parent(getPage().getWorkbenchWindow().getFrame()).message(GHMessages.RunEllipsisAction_11);
					GHExceptionDialog.showDialog(b);
				}
				return Status.OK_STATUS;
			}

		};

		dialog.invokeAndWait(job);

	}

	private String getAgentDetails(Collection<String> agentTags) {
		// An empty collection gives "@Anywhere". Otherwise each tag is appended with a trailing
		// comma and the last comma is cut off, so ["a", "b"] becomes "@Tags:a,b".
		if(agentTags.isEmpty()){
			return "@Anywhere"; //$NON-NLS-1$
		}
		StringBuilder builder = new StringBuilder();
		builder.append("@Tags:"); //$NON-NLS-1$  
		for (String tag : agentTags) {
			builder.append(tag);
			builder.append(","); //$NON-NLS-1$
		}
		return builder.substring(0, builder.length() -1);
	}

	private String getRepoServerURLBase() {
		return getProject().getProjectDefinition().getGHServerURL();
	}

	/**
	 * Returns true only when the server URL is non-null and non-empty, either at once or after the
	 * user edits the server settings. Choosing OK opens project properties on the server settings
	 * page, and the URL is read again afterwards.
	 */
	private boolean checkGhServerUrlPresent(IWorkbenchWindow workbenchWindow, GHTesterWorkspace workspace) {
		String ghServerURL = getRepoServerURLBase();
		if (ghServerURL == null || "".equals(ghServerURL)) { //$NON-NLS-1$
			int result = JOptionPane.showConfirmDialog(workbenchWindow.getFrame(),			    		
					GHMessages.RunEllipsisAction_rtcpMustBeSet,
					GHMessages.RunEllipsisAction_canNotRunResource, JOptionPane.OK_OPTION);

			if (result == JOptionPane.OK_OPTION){
				ProjectPropertiesAction.openProjectProperties(workbenchWindow, ProjectPropertiesPanel.PROJECT_SERVER_SETTINGS_TITLE, workspace.getProject());
			}

			ghServerURL = getRepoServerURLBase();
			if (ghServerURL == null || "".equals(ghServerURL)) { //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}
}
