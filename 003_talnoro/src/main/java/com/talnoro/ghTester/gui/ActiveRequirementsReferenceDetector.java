/*
 * Tracks which running stub launches reference a requirement ID. A CheckerTask runs on a daemon
 * thread pool at construction and again whenever jobs are added. It collects stub jobs at or
 * before READY, searches their files for the requirement ID text, and records the launches whose
 * items matched. runningCheckLock is held for a whole check, so getActiveReferences waits behind a
 * progress dialog while a check runs and only then reads the recorded launches.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationItemBackingStore;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobUiModel;
import com.talnoro.ghTester.runtime.jobs.JobUiModelListener;
import com.talnoro.ghTester.search.ui.SearchResourceProperties;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class ActiveRequirementsReferenceDetector {
	private final ExecutorService executor = Executors.newCachedThreadPool(getThreadFactory());
	/**
	 * Weak keys let launches drop out once nothing else holds them. The set is written on the
	 * checker thread and read on the caller's thread.
	 */
	private final Set<ILaunch> activeReferences = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<ILaunch,Boolean>()));
	private final Lock runningCheckLock = new ReentrantLock();
	private final JobUiModelListener jobModelListener = buildJobModelListener();
	private final String requirementId;
	private final JobUiModel jobModel;
	private final Project project;
	private boolean started;
	/**
	 * Holds the latest task, so startTask and shutDown can cancel it.
	 */
	private CheckerTask currentTask;

	ActiveRequirementsReferenceDetector(String requirementId, JobUiModel jobModel, Project project) {

		this.requirementId = requirementId;
		this.jobModel = jobModel;
		this.project = project;

		start();

	}

	Collection<String> getActiveReferences() {
		boolean runningCheck = false;
		try {
			// tryLock succeeds only when no check holds the lock, and the finally block then
			// releases it at once. If tryLock fails, the dialog blocks until the check finishes.
			runningCheck = !runningCheckLock.tryLock();
			if (runningCheck) {
				showRunningCheckDialog();
			}
		} finally {
			// Unlocks only when tryLock succeeded, because unlocking a ReentrantLock this thread
			// does not hold throws IllegalMonitorStateException.
			if (!runningCheck) {
				runningCheckLock.unlock();
			}
		}

		return getRunningIds();
	}

	void shutDown(){
		// cancel only sets a flag, which the task checks between its steps.
		if(currentTask != null){
			currentTask.cancel();
		}
		// shutdownNow interrupts the workers; a search blocked in join then restores the interrupt
		// flag and returns.
		executor.shutdownNow();
		jobModel.removeJobModelListener(jobModelListener);
	}

	private void start(){
		if(!started){
			started = true;

			// The first check starts before the listener is registered.
			startTask();

			jobModel.addJobModelListener(jobModelListener);
		}
	}

	private void showRunningCheckDialog(){

		JobInfo checkingRefsInfo = new JobInfo(
				GHMessages.ActiveRequirementsReferenceDetector_referenceCheckTitle,
				GHMessages.ActiveRequirementsReferenceDetector_referenceCheckMessage,
				ImageRegistry.getImage(SharedImages.RIT));

		ProgressDialogBuilder b = new ProgressDialogBuilder(checkingRefsInfo);
		b.delays(500, 2000);

		ProgressDialog dialog = b.build();
		dialog.invokeAndWait(new Job("reference_check_job") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// waits until the running check has released the lock
				try {
					// Acquiring blocks until the checker releases the lock. Releasing it straight
					// away keeps later checks from being blocked.
					runningCheckLock.lock();
				} finally {
					runningCheckLock.unlock();
				}

				return Status.OK_STATUS;
			}
		});
	}

	private JobUiModelListener buildJobModelListener(){
		return new JobUiModelListener(){

			@Override
			public void jobsAdded(Collection<ILaunch> addedJobs) {
				// Each batch of added jobs cancels the current check and starts a new one.
				startTask();
			}

		};
	}

	private ThreadFactory getThreadFactory() {
		return new ThreadFactory() {

			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = Executors.defaultThreadFactory().newThread(runnable);
				thread.setName(CheckerTask.class.getName());
				// Daemon threads do not keep the JVM alive.
				thread.setDaemon(true);
				return thread;
			}
		};
	}

	private class CheckerTask implements Runnable {

		private final AtomicBoolean isCancelled = new AtomicBoolean(false);

		@Override
		public void run() {
			try {
				runningCheckLock.lock();
				// Clearing first means results from an earlier check are dropped even when this
				// check returns early.
				activeReferences.clear();

				if (isCancelled.get() || !jobModel.jobsAreRunning()) {
					return;
				}
				// Keyed by resource ID. The merge function keeps the first launch when two stubs
				// share an ID, instead of toMap throwing on the duplicate key.
				Map<String, ILaunch> runningStubs =
						jobModel.getJobs()
						.filter(job -> job.isResourceType("stub_resource") && job.getPhase().getPhaseNumber() <= JobPhase.READY.getPhaseNumber())
						.collect(Collectors.toMap(job -> job.getResourceId().get(), Function.identity(), (first, second) -> first));

				if (isCancelled.get() || !jobModel.jobsAreRunning() || runningStubs.isEmpty()) {
					return;
				}
				// The search job fills this collection from another thread; runSearchJob returns
				// the same object.
				Collection<IApplicationItem> searchResults = Collections.synchronizedSet(new HashSet<>());
				searchResults = runSearchJob(getScope(runningStubs.keySet()), searchResults);

				if (isCancelled.get() || !jobModel.jobsAreRunning() || searchResults.isEmpty()) {
					return;
				}
				populateActiveReferences(runningStubs, searchResults);
			} finally {
				runningCheckLock.unlock();
			}
		}

		void cancel(){
			isCancelled.set(true);
		}

	}

	private void startTask() {
		if(currentTask != null) {
			currentTask.cancel();
		}
		// The cancelled task is not awaited; the lock makes the tasks run one at a time.
		executor.execute(currentTask = new CheckerTask());
	}

	/**
	 * Rechecks the phase when read, so a launch recorded earlier but now past READY is left out.
	 */
	private Collection<String> getRunningIds() {
		Collection<String> results = new HashSet<>();
		for (ILaunch launch : activeReferences) {
			if (launch.getPhase().getPhaseNumber() <= JobPhase.READY.getPhaseNumber()) {
				results.add(launch.getData().getApplicationItem().getID());
			}
		}
		return results;
	}

	/**
	 * Blocks the calling thread until the scheduled search job completes.
	 */
	private Collection<IApplicationItem> runSearchJob(IFile[] scope, Collection<IApplicationItem> results){
		Job searchJob = project.getApplicationModel().getSearchJob(results, scope, getSearchResourceProperties());
		searchJob.schedule();
		try {
			searchJob.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return results;
	}

	private SearchResourceProperties getSearchResourceProperties(){
		SearchResourceProperties props = new SearchResourceProperties();
		props.setText(requirementId);
		return props;
	}

	/**
	 * Builds one file per stub ID, in the collection's iteration order.
	 */
	private IFile[] getScope(Collection<String> ids){
		IApplicationItemBackingStore store = project.getApplicationModel().getBackingStore();
		IFile[] results = new IFile[ids.size()];
		int count = 0;
		for(String id : ids){
			results[count++] = store.findFileWithId(id);
		}
		return results;
	}

	private void populateActiveReferences(Map<String, ILaunch> runningStubs, Collection<IApplicationItem> searchResults){
		for(IApplicationItem item : searchResults){
			// Maps each matched item back to its stub launch by item ID.
			activeReferences.add(runningStubs.get(item.getID()));
		}
	}
}
