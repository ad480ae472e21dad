/*
 * Raises a defect for the job selected in a task monitor table by building a deep link and handing
 * it to a new `ChangeManagementAction`. Without a database results writer, it asks the user to
 * confirm and builds a link with no execution ids. With one, it clears the shared `link` field and
 * runs a background `Job` under a `ProgressDialog` to build a link with execution ids. If that
 * link has no suite id, the user may accept a plainer link without execution ids instead. Any
 * non-null link is passed on together with the original event.
 */
package com.talnoro.ghTester.changemanagement.swing;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.tasksmonitor.MonitorTableModel;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.NullResultsWriter;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.SuiteContext;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTaskJobAdapter;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.testsuite.SuiteJob;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DelegatingChangeManagementAction extends AbstractAction {
    public static final String LABEL = GHMessages.DelegatingChangeManagementAction_rasieDefect;
    public static final String ICON_PATH = "com/talnoro/ghTester/images/debug_add.png"; //$NON-NLS-1$
    /**
     * 2 * 1000 = 2000 milliseconds, passed as both arguments to `ProgressDialog.setDelay`.
     */
    private static final long _2_SECONDS = 2 * 1000L;

    private final MonitorTableModel monitorTableModel;
    private final JTable tasksTable;
    private final IWorkbenchWindow window;

    private final GHTesterWorkspace workspace;

    /**
     * Shared between `actionPerformed` and the background job, which assigns it from its own
     * thread; it keeps its value between invocations.
     */
    private DeepLink link = null;


    public DelegatingChangeManagementAction(MonitorTableModel monitorTableModel,
            JTable tasksTable,
            IWorkbenchWindow window,
            GHTesterWorkspace workspace) {
        super(LABEL, GeneralGUIUtils.getIcon(ICON_PATH));

        this.monitorTableModel = monitorTableModel;
        this.tasksTable = tasksTable;
        this.window = window;
        this.workspace = workspace;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        ResultsWriter writer = null;

        // Any exception here is swallowed, leaving `writer` null, which is handled as having no
        // database.
        try {
            writer = this.workspace.getProject().getDatabaseResultWriter();
        } catch (Exception e) {
        }

        if (writer == null || writer instanceof NullResultsWriter) {
            StringBuilder builder = new StringBuilder();

            builder.append(GHMessages.DelegatingChangeManagementAction_asThereDoesNotSeemToBeADB);
            builder.append("\n\n"); //$NON-NLS-1$
            builder.append(GHMessages.DelegatingChangeManagementAction_OpeningTheURL);

            // The user must confirm before a link without execution ids is built.
            int result = GeneralGUIUtils.showConfirmYesNo(builder.toString(), GHMessages.DelegatingChangeManagementAction_reminder, this.window.getFrame());

            switch (result) {
                // Closing the dialog, Cancel or No ends the action without raising a defect.
                case JOptionPane.CLOSED_OPTION:
                case JOptionPane.CANCEL_OPTION:
                case JOptionPane.NO_OPTION:
                    return;
                case JOptionPane.YES_OPTION:
                    this.link = createDeepLinkForSelection();
                    break;
                default:
                    break;
            }
        }
        else {
            // Cleared first so that a link left from an earlier invocation cannot be mistaken for
            // this job's result if the job leaves it unset.
            this.link = null;
            Job job = new CreateResourceExecutionJob();
            ProgressDialog dialog = new ProgressDialog(this.window.getFrame(), new JobInfo(GHMessages.DelegatingChangeManagementAction_fetechingResourceExecutionId, GHMessages.DelegatingChangeManagementAction_pleaseWaitWhilst, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png"))); //$NON-NLS-1$

            // Cancel is disabled; each id wait in the job is bounded at 10 seconds.
            dialog.disableCancel();
            dialog.setDelay(_2_SECONDS, _2_SECONDS);
            dialog.invokeAndWait(job);

            // Null covers an unsupported selection, a failed suite execution id wait, or a missing
            // test task execution id. The user is warned, and no defect dialog opens.
            if (this.link == null) {
                StringBuilder builder = new StringBuilder();

                builder.append(GHMessages.DelegatingChangeManagementAction_unableToObtain);
                builder.append("\n\n"); //$NON-NLS-1$
                builder.append(GHMessages.DelegatingChangeManagementAction_ifTheTestOrSuite);

                GeneralGUIUtils.showWarning(builder.toString(), this.window.getFrame());

                return;
            }

            // The selected test ran outside a suite, so the user chooses whether to continue.
            if (this.link.getSuiteId() == null) {
                StringBuilder builder = new StringBuilder();

                builder.append(GHMessages.DelegatingChangeManagementAction_asTheSelectedTest);
                builder.append("\n\n");  //$NON-NLS-1$
                builder.append(GHMessages.DelegatingChangeManagementAction_openingTheURLwithRIT);

                int result = GeneralGUIUtils.showConfirmYesNo(builder.toString(), GHMessages.DelegatingChangeManagementAction_reminder, this.window.getFrame());

                switch (result) {
                    case JOptionPane.CLOSED_OPTION:
                    case JOptionPane.CANCEL_OPTION:
                    case JOptionPane.NO_OPTION:
                        return;
                    case JOptionPane.YES_OPTION:
                        // On Yes, the execution-id link is replaced by one rebuilt from the
                        // selection without ids. The missing `break` only falls into the empty
                        // default.
                        this.link = createDeepLinkForSelection();
                    default:
                }
            }
        }

        if (this.link != null) {
            // A new `ChangeManagementAction` is built for each invocation, and the same event is
            // forwarded so that it resolves the same parent component.
            ChangeManagementAction changeManagementAction = new ChangeManagementAction(this.window, this.workspace, this.link);

            changeManagementAction.actionPerformed(actionEvent);
        }
    }

    /**
     * Builds the execution-id link off the calling thread and writes it into the outer `link`
     * field. It always reports OK, so a failure shows up only as null.
     */
    private class CreateResourceExecutionJob extends Job {

        public CreateResourceExecutionJob() {
            super(GHMessages.DelegatingChangeManagementAction_fetechingResourceExecutionId);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            link = createDeepLinkWithExecutionIdsForSelection();

            return Status.OK_STATUS;
        }
    }

    /**
     * Creates a DeepLink for the current TestTask or SuiteJob selected in
     * the Monitor TableView, without any execution ids.
     *
     * @return a DeepLink to this suite and test object.
     */
    private DeepLink createDeepLinkForSelection() {
        DeepLink link = null;
        // Uses the table's currently selected row at the time of the call.
        ILaunch launch = this.monitorTableModel.jobAtRow(this.tasksTable.getSelectedRow());

        // Launches that are not `ExecutionIdExposer` leave `link` null.
        if (launch instanceof ExecutionIdExposer) {
            Project project = this.workspace.getProject();
            String projectId = project.getId();
            String projectName = project.getProjectDefinition().getName();

            ExecutionIdExposer executionIdExposer = (ExecutionIdExposer) launch;

            if (executionIdExposer instanceof TestTaskJobAdapter) {
                TestTaskJobAdapter adapter = (TestTaskJobAdapter) executionIdExposer;
                JobData jobData = adapter.getData();

                IApplicationItem routingItem = jobData.getApplicationItem();

                String routingItemId = routingItem.getID();
                String routingItemName = routingItem.getName();
                String routingItemType = routingItem.getType();

                // A test task link carries the project and the application item's id, name and
                // type, but no suite or execution ids.
                DeepLink.Builder builder = new DeepLink.Builder(projectId)
                        .projectName(projectName)
                        .applicationItemId(routingItemId)
                        .applicationItemName(routingItemName)
                        .applicationItemType(routingItemType);

                link = builder.build();
            }
            else if (executionIdExposer instanceof SuiteJob) {
                SuiteJob job = (SuiteJob) executionIdExposer;

                JobData data = job.getData();
                IApplicationItem item = data.getApplicationItem();

                // A suite job whose application item is null yields null.
                if (item != null) {
                    String itemId = item.getID();

                    // Unlike `CopyResourceExecutionAction`, a suite link here also fills the
                    // application item fields. The same id is used for both, so an item with id
                    // "S1" gives suiteId "S1" and applicationItemId "S1".
                    DeepLink.Builder builder = new DeepLink.Builder(projectId)
                    .projectName(projectName)
                    .suiteId(itemId)
                    .applicationItemId(item.getID())
                    .applicationItemName(item.getName())
                    .applicationItemType(item.getType());
                    link = builder.build();
                }
            }
        }

        return link;
    }

    /**
     * Creates a DeepLink for the current TestTask or SuiteJob selected in
     * the Monitor TableView, including any suiteContexts known by the TestTask.
     *
     * @return a DeepLink to this suite and test object.
     */
    private DeepLink createDeepLinkWithExecutionIdsForSelection() {
        DeepLink link = null;
        ILaunch launch = this.monitorTableModel.jobAtRow(this.tasksTable.getSelectedRow());

        if (launch instanceof ExecutionIdExposer) {
            Project project = this.workspace.getProject();
            String projectId = project.getId();
            String projectName = project.getProjectDefinition().getName();

            ExecutionIdExposer executionIdExposer = (ExecutionIdExposer) launch;

            // Declared outside the branch but assigned and used only inside the test task branch.
            TestTaskJobAdapter adapter;

            if (executionIdExposer instanceof TestTaskJobAdapter) {
                adapter = (TestTaskJobAdapter) executionIdExposer;

                JobData jobData = adapter.getData();
                IApplicationItem routingItem = jobData.getApplicationItem();

                String routingItemId = routingItem.getID();
                String routingItemName = routingItem.getName();
                String routingItemType = routingItem.getType();

                TestContext testContext = jobData.getTestTask().getContext();
                // This is the nearest enclosing suite context; it is null when the test was not
                // started from a suite.
                SuiteContext suiteContext = testContext.getAncestor(SuiteContext.class);

                if (suiteContext != null) {
                    String suiteId = suiteContext.getSuiteId();
                    Object o = null;

                    try {
                        // Waits up to 10 seconds for the suite execution id. Any exception,
                        // including a timeout, is printed, and null is returned.
                        o = suiteContext.getExecutionID().get(10, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        e.printStackTrace();

                        return null;
                    }

                    // A null id stays null; other values become text through `String.valueOf`.
                    String suiteExecutionId = o == null ? null : String.valueOf(o);
                    // Waits up to 10 seconds for the test task's execution id. Null abandons the
                    // whole link.
                    String routingItemExecutionId = adapter.getExecutionId(10, TimeUnit.SECONDS);

                    if (routingItemExecutionId == null) {
                        return null;
                    }

                    DeepLink.Builder builder = new DeepLink.Builder(projectId)
                    .projectName(projectName)
                    .suiteId(suiteId)
                    .suiteExecutionId(suiteExecutionId)
                    .applicationItemId(routingItemId)
                    .applicationItemName(routingItemName)
                    .applicationItemType(routingItemType)
                    .applicationItemExecutionId(routingItemExecutionId);
                    link = builder.build();
                } else {
                    // With no suite context, the link has no project name, suite or execution ids,
                    // which leads `actionPerformed` to ask about the suite-less case.
                    DeepLink.Builder builder = new DeepLink.Builder(projectId)
                    .applicationItemId(routingItemId)
                    .applicationItemName(routingItemName)
                    .applicationItemType(routingItemType);
                    link = builder.build();
                }
            }
            else if (executionIdExposer instanceof SuiteJob) {
                SuiteJob job = (SuiteJob) executionIdExposer;

                JobData data = job.getData();
                IApplicationItem item = data.getApplicationItem();
                // The application item is not null-checked on this path.
                String itemId = item.getID();

                // Waits up to 10 seconds. A null result is passed into the builder as is, and the
                // link is still built.
                String suiteExecutionId = job.getExecutionId(10, TimeUnit.SECONDS);

                DeepLink.Builder builder = new DeepLink.Builder(projectId)
                .projectName(projectName)
                .suiteId(itemId)
                .suiteExecutionId(suiteExecutionId)
                .applicationItemId(itemId)
                .applicationItemName(item.getName())
                .applicationItemType(item.getType());
                link = builder.build();
            }
        }

        return link;
    }
}
