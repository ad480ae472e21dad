/*
 * Keeps a process-wide record of running stub-resource launches keyed by application item ID and
 * reacts when such an item changes. After init, the job model reports added and removed launches,
 * a per-launch status listener prunes entries on completion, and a project listener subscribes to
 * item-changed events once the application model is initialised. On a change with tracked launches
 * and the user's consent, non-suite launches are terminated and queued in a second map, and each
 * is relaunched on the Swing thread when it reports COMPLETED. Otherwise, on the event thread,
 * resources that have a registered disconnector are disconnected, after a confirmation while
 * recording or while jobs run.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.architectureschool.model.Disconnector;
import com.talnoro.ghTester.architectureschool.model.DisconnectorManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.preferences.TestEditorPreferencesAccessor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioJobListener;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobModelListener;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.runtime.jobs.JobUiModel;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;
import com.talnoro.ghTester.runtime.testsuite.SuiteJob;
import com.talnoro.ghTester.testexecution.model.ExecuteResourceModifiers;
import com.talnoro.ghTester.testexecution.ui.WorkspaceUIExecutionJobLauncher;
import com.talnoro.ghTester.testexecution.ui.actions.ExecutionJobDetails;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.CommonUserOption;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.PreferenceUpdatingDialog;
import com.google.common.collect.Lists;

import java.io.Closeable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ResourceRestartListener implements JobModelListener, IApplicationModelListener, Closeable, RecordingStudioJobListener {

    /**
     * Created eagerly; it receives no events until init has been called once.
     */
    private static final ResourceRestartListener instance = new ResourceRestartListener();
    private Project project;
    private JobUiModel jobModel;

    /**
     * Item ID to tracked launches; an entry is dropped as soon as its list becomes empty, so
     * containsKey means at least one launch is still tracked.
     */
    private final ConcurrentHashMap<String, List<ILaunch>> restartables = new ConcurrentHashMap<>();
    /**
     * Launches terminated for a restart that are waiting for their COMPLETED phase before being
     * relaunched.
     */
    private final Map<String, List<ILaunch>> terminating = new ConcurrentHashMap<>(); // <resource-id, launches to restart>

    private final JobCompletedListener jobCompletedListener = new JobCompletedListener();
    private final ProjListener projListener = new ProjListener();
    /**
     * Item IDs whose launches are terminated on change but not relaunched; every access
     * synchronizes on the set itself.
     */
    private final Set<String> noStartResources = new HashSet<>();
    /**
     * Set and cleared by the recording callbacks and read by disconnectResources on another
     * thread, hence volatile.
     */
    private volatile boolean recording;

    private ResourceRestartListener() {
    }

    public static ResourceRestartListener getInstance() {
        return instance;
    }

    public void init(final GHTesterWorkspace workspace, final Project project) {
        if (workspace == null || project == null) {
            throw new IllegalArgumentException("workspace and project cannot be null");
        }

        // Only init assigns these fields, and close does not clear them, so any second call after
        // a successful init throws.
        if (jobModel != null && this.project != null) {
            throw new IllegalStateException(getClass().getName() + " already initialised.");
        }

        this.project = project;
        this.jobModel = workspace.getJobModel();
        addListeners();
    }

    // ---------------------------------------
    //           Job Model Listener
    // ---------------------------------------

    @Override
    public void jobsAdded(final Collection<ILaunch> addedJobs) {
        // Only stub-resource launches are considered, and addRestartable narrows them further to
        // the two supported job classes.
        for (ILaunch loopJob : addedJobs) {
            if (loopJob.isResourceType("stub_resource")) {
                addRestartable(loopJob);
            }
        }
    }

    @Override
    public void jobsRemoved(final Collection<ILaunch> removedJobs) {
        // Mirrors the pruning in the completion listener so that removed launches stop counting as
        // restartable.
        for (ILaunch loopJob : removedJobs) {
            String id = getLaunchId(loopJob);
            List<ILaunch> launches = restartables.get(id);
            if (launches != null) {
                launches.remove(loopJob);
                if (launches.isEmpty()) {
                    restartables.remove(id);
                }
            }
        }
    }

    // ---------------------------------------
    // Application Model Listener
    // ---------------------------------------

    @Override
    public void applicationItemEvent(final ApplicationModelEvent event) {
        String id = event.getItem().getID();
        List<ILaunch> jobs = restartables.get(id);

        // The short-circuit means the restart prompt appears only when launches are tracked for
        // this item; with no tracked launches, or a declined prompt, the event falls through to
        // the disconnect branch.
        boolean restartRequired = jobs != null && restartRequired(event.getItem().getName());
        if (restartRequired){
            restartRestartables(id, jobs);
        } else if (SwingUtilities.isEventDispatchThread()) {
            disconnectResources(event);
        }
    }

    /**
     * Launches running inside a suite are left alone and produce one OK dialog per call, however
     * many there are; each other launch is queued for restart unless its ID is excluded, removed
     * through the iterator, then terminated. Example: [suite A, stub B, suite C] shows one dialog,
     * terminates B, and leaves [A, C] tracked.
     */
    private void restartRestartables(final String id, final List<ILaunch> jobs) {
        boolean done = false;
        Iterator<ILaunch> itr = jobs.iterator();
        while (itr.hasNext()){
            ILaunch loopJob = itr.next();
            if (isSuiteJob(loopJob)){
                if (!done){
                    GeneralGUIUtils.showOkDialog(getWorkbenchFrame(), MessageFormat.format(GHMessages.ResourceRestartListener_anInstance,
                                    loopJob.getData().getApplicationItem().getName()));
                    done = true;
                }
            } else {
                if (!isNoRestartUponTermination(id)) {
                    // Queued before terminate is called, so a COMPLETED callback that fires during
                    // termination still finds the launch and restarts it.
                    terminating.computeIfAbsent(id, k -> Lists.newArrayList()).add(loopJob);
                }
                itr.remove();
                loopJob.terminate(TerminationTrigger.INTERNAL);
            }
        }
        // Only lists left holding no suite launches are dropped from the map.
        if (jobs.isEmpty()){
            restartables.remove(id);
        }
    }

    private void disconnectResources(final ApplicationModelEvent event) {
        // Direct referrers are paired with the disconnector registered for their template type;
        // referrers without one are filtered out, and the item's own disconnector is added when
        // its type has one.
        Set<String> ids = project.getApplicationModel().getDirectReferers(event.getItem().getID());
        Set<PairValue<String, Disconnector>> disconnectors = ids.stream()
                                  .map(id -> PairValue.of(id, getType(id)))
                                  .map(pv -> PairValue.of(pv.getFirst(), DisconnectorManager.getInstance().getInstance(pv.getSecond())))
                                  .filter(pv -> Objects.nonNull(pv.getSecond()))
                                  .collect(Collectors.toSet()); // all the direct referrers using disconnection
        Disconnector own = DisconnectorManager.getInstance().getInstance(event.getItem().getType());
        if (own != null){
            disconnectors.add(PairValue.of(event.getItem().getID(), own));
        }
        // Nothing registered means nothing to disconnect and no dialog.
        if (disconnectors.isEmpty()) {
            return;
        }
        boolean ok = true;
        // Confirmation is asked only while recording or while jobs run; otherwise every collected
        // disconnector runs without asking.
        if (recording || jobModel.jobsAreRunning()) {
            ok = disconnectRequired(EditableResourceManagerUtils.getDefaultDisplayType(event.getItem().getType()));
        }
        if (ok){
            IApplicationModel appModel = project.getApplicationModel();
            disconnectors.forEach(pv -> pv.getSecond().disconnect(appModel.getEditableResource(pv.getFirst())));
        }
    }

    private String getType(final String id) {
        // The template type comes from the editable-resource property cache, not from the
        // application model.
        return project.getEditableResourcePropertyCache().getProperty(id, "template_type");
    }

    @Override
    public void close() {
        // Removes the listeners registered by addListeners; the fields stay set, so init cannot be
        // called again afterwards.
        jobModel.removeRecordingStudioJobListener(this);
        jobModel.removeJobModelListener(this);
        project.removeProjectListener(projListener);
    }

    public void addNoRestartUponTerminationId(final String id) {
        // Null IDs are ignored here and by the remove and lookup methods below.
        if (id != null) {
            synchronized(noStartResources) {
                noStartResources.add(id);
            }
        }
    }

    public void removeNoRestartUponTerminationId(final String id) {
        if (id != null) {
            synchronized(noStartResources) {
                 noStartResources.remove(id);
            }
        }
    }

    private boolean isNoRestartUponTermination(final String id) {
        if (id != null) {
            synchronized(noStartResources) {
                return noStartResources.contains(id);
            }
        }
        return false;
    }

    /**
     *
     * @param id the editable id
     * @return true if stubs are running for this resource. False otherwise.
     */
    public static boolean isRestartable(final String id) {
        // Because empty lists are removed from the map, this is true exactly while at least one
        // tracked launch exists for the ID.
        return instance.X_isRestartable(id);
    }

    /**
     * @see #isRestartable(String)
     */
    private boolean X_isRestartable(final String id) {
        return restartables.containsKey(id);
    }

    private void addRestartable(final ILaunch job) {
        // Launches of other classes are not tracked even when they are stub resources.
        if (job instanceof TestTaskJobAdapter || job instanceof SuiteJob) {
            List<ILaunch> jobs = restartables.get(getLaunchId(job));
            if (jobs == null) {
                jobs = new ArrayList<>();
                restartables.put(getLaunchId(job), jobs);
            }
            jobs.add(job);
            // Registering the completion listener is what later prunes this list and triggers any
            // queued relaunch.
            job.addJobStatusListener(jobCompletedListener);
        }
    }

    private String getLaunchId(final ILaunch job) {
        // Uses the application item ID, the same key that item-changed events are looked up by.
        return job.getData().getApplicationItem().getID();
    }

    private void addListeners() {
        jobModel.addJobModelListener(this);
        jobModel.addRecordingStudioJobListener(this);
        project.addProjectListener(projListener);
    }

    private void restartJob(final ILaunch job) {

        // Relaunches against the active page's workspace with the same run mode string; it is
        // reached only through invokeLater, so it runs on the Swing thread.
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        WorkspaceUIExecutionJobLauncher.launchExecutionJob(activePage,
                                                           activePage.getInput().getAdapter(GHTesterWorkspace.class),
                                                           getExecutionJobDetails(job),
                                                           null, "_com.talnoro.ghTester.run"); //$NON-NLS-1$
    }

    private ExecutionJobDetails getExecutionJobDetails(final ILaunch job) {
        // Keeps the old launch's name, environment and application item, but starts with fresh
        // default resource modifiers.
        return new ExecutionJobDetails(job.getName(), getEnvironmentId(job), new ExecuteResourceModifiers(),
                job.getData().getApplicationItem(), project);
    }

    private String getEnvironmentId(final ILaunch job) {
        // Suite jobs carry their environment ID directly; the rest read it from their test task's
        // context.
        if (job instanceof SuiteJob) {
            return ((SuiteJob)job).getEnvironmentId();
        }

        return job.getData().getTestTask().getContext().getEnvironment().getId();
    }

    private boolean restartRequired(final String iteName) {
        // With the automatic-restart preference on, no dialog is shown and the answer is always
        // yes.
        if (TestEditorPreferencesAccessor.isRestartResourcesAutomatically()) {
            return true;
        }

        PreferenceUpdatingDialog.PreferenceUpdater updater = new PreferenceUpdatingDialog.PreferenceUpdater() {
            @Override
            public void update() {
                // Applied through the dialog's updater, this switches automatic restarts on, so
                // later changes skip the prompt.
                TestEditorPreferencesAccessor.restartResourcesAutomatically(true);
            }

            @Override
            public String getMessage() {
                return GHMessages.ResourceRestartListener_restartChangedRes;
            }

            @Override
            public String getToolTip() {
                return GHMessages.ResourceRestartListener_thisWillUpdate;
            }
        };

        PreferenceUpdatingDialog dlg = new PreferenceUpdatingDialog(getWorkbenchFrame(),
                                                                              MessageFormat.format(GHMessages.ResourceRestartListener_reSourceHasChanged, iteName),
                                                                              updater, new PreferenceUpdatingDialog.UserOption[]{CommonUserOption.YES, CommonUserOption.NO});
        dlg.show();
        // Only an explicit YES restarts; NO or any other response counts as refusal.
        if (dlg.getUserResponse() == CommonUserOption.YES) {
            return true;
        }
        return false;
    }

    private boolean disconnectRequired(final String resourceType) {
        final String text = MessageFormat.format(GHMessages.ResourceRestartListener_2, resourceType);
        int confirm = JOptionPane.showConfirmDialog(getWorkbenchFrame(),
                                                    text,
                                                    GHMessages.RestartDialog_1,
                                                    JOptionPane.YES_NO_OPTION);
        // Closing the dialog returns CLOSED_OPTION, which is treated as a refusal just like NO.
        if (confirm == JOptionPane.YES_OPTION) {
            return true;
        }
        return false;
    }

    private JFrame getWorkbenchFrame() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame();
    }

    // ---------------------------------------
    //              Static utils
    // ---------------------------------------

    private static boolean isSuiteJob(final ILaunch job) {
        // A launch without a test task is never treated as part of a suite.
        TestTask task = job.getData().getTestTask();
        if (task != null) {
            return hasSuiteContext(task.getContext());
        } else {
            return false;
        }
    }

    /**
     * Walks up the parent chain until a SuiteContext or the end is reached; for example, task
     * context to parent context to SuiteContext gives true, while a chain ending in null gives
     * false.
     */
    private static boolean hasSuiteContext(final Context context) {
        if (context instanceof SuiteContext) {
            return true;
        } else if (context == null) {
            return false;
        }
        return hasSuiteContext(context.getParentContext());
    }

    // ---------------------------------------
    //             Inner Classes
    // ---------------------------------------

    private class JobCompletedListener implements JobStatusListener {

        @Override
        public void jobPhaseChanged(final ILaunch job, final JobState currentState, final JobPhase previousPhase, final JobPhase currentPhase) {
            // Only COMPLETED matters, and the listener detaches itself, so each launch is handled
            // once.
            if (currentPhase == JobPhase.COMPLETED) {
                job.removeJobStatusListener(this);
                String id = job.getData().getApplicationItem().getID();
                List<ILaunch> launces = restartables.get(id);
                if (launces != null) {
                    launces.remove(job);
                    if (launces.isEmpty()) {
                        restartables.remove(id);
                    }
                }

                List<ILaunch> launches = terminating.get(id);
                // remove returning true ensures each queued launch is relaunched at most once.
                if (launches != null && launches.remove(job)) {
                    // Deferred to the Swing event thread because restartJob uses workbench UI,
                    // whichever thread reported the completion.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            restartJob(job);
                        }
                    });

                    if (launches.isEmpty()) {
                        terminating.remove(id);
                    }
                }
            }
        }
    }

    private class ProjListener implements ProjectListener {
        @Override
        public void projectEvent(final ProjectEvent event) {
            // Subscription to item-changed events for all items waits for this event, and the
            // listener then removes itself so the subscription is made only once.
            if (ProjectEvent.Type.APP_MODEL_INITIALISED == event.getType()) {
                project.getApplicationModel().addListener(
                        ResourceRestartListener.this, EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED),
                        IApplicationModel.ALL_ITEMS);
                project.removeProjectListener(this);
            }
        }
    }
    @Override
    public void recordingStarted() {
        // While true, disconnecting referrers always asks for confirmation first.
        recording = true;
    }

    @Override
    public void eventReceived(final MonitorEvent event) {
        // no-op
    }

    @Override
    public void recordingStopped() {
        recording = false;
    }
}
