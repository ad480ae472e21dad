/*
 * Runs a background loop that periodically fetches the current project's Git remote, works out the
 * ahead and behind commit lists and the working-tree index diff, and passes the results to
 * registered listeners. Listeners sit in one shared static list. Each notification first calls the
 * synchronous listeners on the notifying thread, then starts a new thread that calls the
 * asynchronous ones over the same snapshot. start records the project and launches the loop only
 * while running is false, and shutdown sets a flag that the loop checks between steps.
 * JGitAnalyzeCommandsJob runs the tracking and index-diff steps on demand as an Eclipse job, and
 * the repository lookup goes through a replaceable extractor.
 */
package com.talnoro.ghTester.utils.scm;

import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.licence.Product;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.InvalidRemoteException;
import org.eclipse.jgit.api.errors.TransportException;
import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.lib.NullProgressMonitor;
import org.eclipse.jgit.revwalk.RevCommit;

public final class LifeCycleManagerPlugin extends A3Plugin {

	/**
	 * Callback contract for Git status results; isSynchronous decides whether a listener is called
	 * on the notifying thread or on the extra thread started after it.
	 */
	public interface IJGitUpdateListener {
		void updateIndex(IndexDiff diffLocal);

		void updateRevCommit(boolean remoteExists, List<RevCommit> aheadLocal, List<RevCommit> behindLocal);

		/**
		 * Called once both tracking and index results of a cycle have been delivered; it does
		 * nothing by default, so listeners may ignore it.
		 */
		default void newResults() {

		};

		boolean isSynchronous();
	}

	/**
	 * Listener that only keeps the latest values it receives for later reading through the
	 * getters; because it is asynchronous, its fields are written on a separately started
	 * notification thread.
	 */
	public static class DefaultIJGitUpdateListener implements IJGitUpdateListener {

		private IndexDiff diff;
		private List<RevCommit> ahead;
		private List<RevCommit> behind;
		private boolean remoteExists;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void updateIndex(final IndexDiff diffLocal) {
			setDiff(diffLocal);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void updateRevCommit(final boolean remoteExists, final List<RevCommit> aheadLocal, final List<RevCommit> behindLocal) {
			// The lists are stored exactly as passed, with no copy made here.
			this.remoteExists = remoteExists;
			setAhead(aheadLocal);
			setBehind(behindLocal);
		}

		/**
		 * @return the diff
		 */
		public IndexDiff getDiff() {
			return diff;
		}

		/**
		 * @param diff
		 *            the diff to set
		 */
		public void setDiff(final IndexDiff diff) {
			this.diff = diff;
		}

		/**
		 * @return the ahead
		 */
		public List<RevCommit> getAhead() {
			return ahead;
		}

		/**
		 * @param ahead
		 *            the ahead to set
		 */
		public void setAhead(final List<RevCommit> ahead) {
			this.ahead = ahead;
		}

		/**
		 * @return the behind
		 */
		public List<RevCommit> getBehind() {
			return behind;
		}

		/**
		 * @param behind
		 *            the behind to set
		 */
		public void setBehind(final List<RevCommit> behind) {
			this.behind = behind;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isSynchronous() {
			return false;
		}

		public boolean remoteExists() {
			return this.remoteExists;
		}

	}

	/**
	 * Shared registry; every add, remove and notify synchronizes on this list itself.
	 */
	private static final List<IJGitUpdateListener> listeners = new ArrayList<>();

	public static final void addListener(final IJGitUpdateListener listener) {
		synchronized (listeners) {
			// A listener already present by equals is not added again, so it is called at most
			// once per notification.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public static final void removeListener(final IJGitUpdateListener listener) {
		synchronized (listeners) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}

	/**
	 * The list is copied to an array so that the background task iterates a fixed set even if
	 * listeners are added or removed later; an exception from one listener is logged and the
	 * others still run.
	 */
	private static final void updateListeners(final IndexDiff diff) {
		synchronized (listeners) {
			final IJGitUpdateListener[] arrayListeners = listeners.toArray(new IJGitUpdateListener[0]);
			for (final IJGitUpdateListener listener : arrayListeners) {
				try {
					if (listener.isSynchronous()) {
						listener.updateIndex(diff);
					}
				} catch (final Exception e) {
					Logger.getLogger(JGitProjectStatusUtil.class.getName()).log(Level.WARNING, e.getMessage(), e);
				}
			}

			final Runnable task = () -> {
				for (final IJGitUpdateListener listener : arrayListeners) {
					try {
						if (!listener.isSynchronous()) {
							listener.updateIndex(diff);
						}
					} catch (final Exception e) {
						Logger.getLogger(JGitProjectStatusUtil.class.getName()).log(Level.WARNING, e.getMessage(), e);
					}
				}
			};

			// Each call starts its own thread, and nothing here waits for it to finish.
			new Thread(task).start();
		}
	}

	private static final void updateListeners(final boolean remoteExists, final List<RevCommit> ahead, final List<RevCommit> behind) {
		synchronized (listeners) {
			final IJGitUpdateListener[] arrayListeners = listeners.toArray(new IJGitUpdateListener[0]);

			for (final IJGitUpdateListener listener : arrayListeners) {
				try {
					if (listener.isSynchronous()) {
						listener.updateRevCommit(remoteExists, ahead, behind);
					}
				} catch (final Exception e) {
					Logger.getLogger(JGitProjectStatusUtil.class.getName()).log(Level.WARNING, e.getMessage(), e);
				}
			}

			final Runnable task = () -> {
				for (final IJGitUpdateListener listener : arrayListeners) {
					try {
						if (!listener.isSynchronous()) {
							listener.updateRevCommit(remoteExists, ahead, behind);
						}
					} catch (final Exception e) {
						Logger.getLogger(JGitProjectStatusUtil.class.getName()).log(Level.WARNING, e.getMessage(), e);
					}
				}
			};

			new Thread(task, "Git-UpdateRevCommits").start();
		}
	}

	private static final void updateListenersForBothResults() {
		synchronized (listeners) {
			final IJGitUpdateListener[] arrayListeners = listeners.toArray(new IJGitUpdateListener[0]);
			for (final IJGitUpdateListener listener : arrayListeners) {
				try {
					if (listener.isSynchronous()) {
						listener.newResults();
					}
				} catch (final Exception e) {
					Logger.getLogger(JGitProjectStatusUtil.class.getName()).log(Level.WARNING, e.getMessage(), e);
				}
			}

			final Runnable task = () -> {
				for (final IJGitUpdateListener listener : arrayListeners) {
					try {
						if (!listener.isSynchronous()) {
							listener.newResults();
						}
					} catch (final Exception e) {
						Logger.getLogger(JGitProjectStatusUtil.class.getName()).log(Level.WARNING, e.getMessage(), e);
					}
				}
			};

			new Thread(task, "Git-newResults").start();
		}
	}

	/**
	 * Set by shutdown; the loop reads it after the first sleep and between Git steps, then
	 * returns.
	 */
	private static boolean stopThread = false;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void shutdown() throws Exception {
		super.shutdown();
		stopThread = true;
	}

	private static final String DESCRIPTION = GHMessages.JGitLifeCycleManager;

	/**
	 * Drives both pauses of the loop: with the default of 5000 ms, a cycle waits 5 s, does its
	 * work, then waits 5 * 5000 = 25 s.
	 */
	public static void setSleepTime(final int newValue) {
		sleepTime = newValue;
	}

	private static int sleepTime = 5000;
	/**
	 * Project watched by the loop; each start call replaces it, and the loop uses whatever value
	 * it holds at the next cycle.
	 */
	private static Project ritProject = null;
	private static Runnable runner = new Runnable() {

		boolean toStop() {
			return stopThread;
		}

		@Override
		public void run() {
			// Leaves only through a return, when the stop flag is set or the workspace is closed.
			for (;;) {
				// sleep before the first check
				try {
					Thread.sleep(sleepTime);
					if (toStop()) {
						return;
					}

				} catch (final InterruptedException e) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
					// Re-sets the interrupt flag and carries on with the cycle.
					Thread.currentThread().interrupt();
				}

				try {
					// The lock is held across fetch, tracking and index diff, and the finally
					// below releases it even on continue or return.
					JGitUtil.lockIndex();
				} catch (final InterruptedException e) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
					Thread.currentThread().interrupt();
				}
				try {

					if (ritProject != null) {
						try {
							if (ritProject.isOpen()) {
								if (toStop() || workspaceIsClosed()) {
									return;
								}

								try {
									// A missing repository, or one the extractor cannot handle,
									// skips this cycle.
									if (util.getRepository(ritProject) == null) {
										// This continue still runs the finally that releases the
										// lock, but it skips the garbage collection and the long
										// pause, so the next check comes after only sleepTime.
										continue;
									}
								} catch (final UnsupportedOperationException e) {
									continue;
								}

								final Git git = JGitUtil.createGitInstance(util.getRepository(ritProject), util.getJGitDir(ritProject));

								try {
									JGitCommandUtil.fetchOf(git, NullProgressMonitor.INSTANCE);
								} catch (final TransportException e) {
									// Transport failures are logged only when the product was
									// started from a container; otherwise they pass silently and
									// the cycle goes on with local data.
									if (Product.getProduct().startedFromContainer()) {
										Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e.getMessage(), e);
									}
								} catch (final InvalidRemoteException e2) {
									Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e2.getMessage(), e2);

								} catch (final Exception e) {
									Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
								}

								// Repeated after each step that may be long, so a shutdown takes
								// effect without running the remaining steps.
								if (toStop() || workspaceIsClosed()) {
									return;
								}

								try {
									// On this thread the order is tracking, then index diff, then
									// newResults, so synchronous listeners receive
									// updateRevCommit, then updateIndex, then newResults.
									processGitCommandTracking(git);
								} catch (final Exception e) {
									Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
								}

								if (toStop() || workspaceIsClosed()) {
									return;
								}

								try {
									processGitCommandIndexDiff(git);
								} catch (final Exception e) {
									Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
								}

								if (toStop() || workspaceIsClosed()) {
									return;
								}

								updateListenersForBothResults();

								// let's allow run others available threads
								Thread.yield();
							}
						} catch (final Throwable e) {
							Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
						}
					}
				} finally {
					try {
						JGitUtil.releaseLockIndex();
					} catch (final Exception e) {
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
					}
				}

				// periodically collect garbage, then wait five times the
				// sleep time before the next run
				try {
					// Pause after the work: five times sleepTime, 25 s by default.
					System.gc();
					Thread.sleep(5 * sleepTime);
				} catch (final InterruptedException e) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
					Thread.currentThread().interrupt();
				}
			}// infinite for loop
		}

		// ResourcesPlugin.getWorkspace throws IllegalStateException once the workspace is closed,
		// and that case counts as closed here.
		private boolean workspaceIsClosed() {
			try {
				return ResourcesPlugin.getWorkspace() == null;
			} catch (final IllegalStateException e) {
				return true;

			}
		}
	};

	/**
	 * Eclipse job that runs the analysis once for a given Git instance; it does no fetch and takes
	 * no index lock, and doOnlyTheIndexDiffOperation skips the tracking step.
	 */
	public final static class JGitAnalyzeCommandsJob extends Job {

		private final Git git;
		private boolean onlyTheIndex = false;

		public JGitAnalyzeCommandsJob(final String title, final Git git, final boolean doOnlyTheIndexDiffOperation) {
			super(title);
			this.git = git;
			onlyTheIndex = doOnlyTheIndexDiffOperation;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			try {

				// With a null monitor nothing is computed and the job still returns OK.
				if (monitor != null) {
					if (onlyTheIndex) {
						monitor.beginTask(GHMessages.JGitAnalyzeCommandsProgressTaskIndex_Name, 1);
						processGitCommandIndexDiff(git);

						updateListenersForBothResults();
						monitor.worked(1);
						monitor.done();

					} else {
						monitor.beginTask(GHMessages.JGitAnalyzeCommandsProgressTaskCommits_Name, 2);

						processGitCommandTracking(git);

						// Cancellation is checked only between tracking and the index diff; once
						// the index diff starts, it runs to the end.
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}

						monitor.worked(1);
						monitor.setTaskName(GHMessages.JGitAnalyzeCommandsProgressTaskIndex_Name);

						processGitCommandIndexDiff(git);

						updateListenersForBothResults();

						monitor.worked(2);
						monitor.done();

					}
				}
			} catch (final Exception e) {
				Logger.getLogger(JGitProjectStatusUtil.class.getName()).log(Level.WARNING, e.getMessage(), e);
			}

			// Returns OK even when a step threw; failures are only logged.
			return Status.OK_STATUS;
		}

	}

	/**
	 * Waits at most 180 s for the result, and a timeout throws to the caller; the later get calls
	 * return the value that is already computed, and a null result is logged without notifying
	 * anyone.
	 */
	private static void processGitCommandTracking(final Git git) throws Exception {
		final Future<ProjectTrackingStatus> status = JGitProjectInformation.INSTANCE.getProjectStatusFromScratch(git);

		status.get(180, TimeUnit.SECONDS);
		if (status.get() != null) {
			updateListeners(status.get().remoteExists(), status.get().getAhead(), status.get().getBehind());
		} else {
			Logger.getLogger(JGitProjectStatusUtil.class.getName()).log(Level.WARNING, "Unable to get tracking status");
		}

	}

	/**
	 * Same pattern as processGitCommandTracking: bounded 180 s wait, then the index diff goes to
	 * listeners unless the result is null.
	 */
	private static void processGitCommandIndexDiff(final Git git) throws Exception {
		final Future<ProjectIndexDiffStatus> statusIndex = JGitProjectInformation.INSTANCE.getProjectIndexStatusFromScratch(git);

		statusIndex.get(180, TimeUnit.SECONDS);
		if (statusIndex.get() != null) {
			updateListeners(statusIndex.get().getIndexDiff());
		} else {
			Logger.getLogger(JGitProjectStatusUtil.class.getName()).log(Level.WARNING, "Unable to get tracking status");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Iterable<A3Extension> getExtensions() {
		return new ArrayList<>();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getInstance(final String extensionID) {
		return null;
	}

	/**
	 * Once true, later start calls only swap the project and launch no further thread.
	 */
	protected static boolean running = false;

	/**
	 * Passing null leaves the loop running but doing no Git work, with each cycle only locking,
	 * unlocking and pausing.
	 */
	public static void start(final Project project) {
		ritProject = project;
		if (!running) {
			running = true;
			new Thread(runner, "Git-LifecycleManager").start();
		}

	}

	/**
	 * Default lookup delegates to JGitProjectStatusUtil; setJGitRepositoryExtractor replaces it
	 * for the next cycle's lookups.
	 */
	private static JGitRepositoryExtractor util = new JGitRepositoryExtractor() {

		@Override
		public File getRepository(final Project proj) {
			return JGitProjectStatusUtil.getRepository(proj);
		}

		@Override
		public File getJGitDir(final Project proj) {
			return JGitProjectStatusUtil.getJGitDir(proj);
		}

	};

	public static void setJGitRepositoryExtractor(final JGitRepositoryExtractor util) {
		LifeCycleManagerPlugin.util = util;
	}

	/**
	 * A null repository or an UnsupportedOperationException from getRepository makes the loop skip
	 * that cycle.
	 */
	interface JGitRepositoryExtractor {
		File getRepository(Project proj);

		File getJGitDir(Project proj);
	}

}
