/*
 * Wraps JGit fetch, checkout, pull, commit-with-push and rename detection in Eclipse jobs, and
 * adds helpers that turn a selection into repository paths. Jobs that change the index can hold a
 * shared index lock through JGitUtil.lockIndex and releaseLockIndex. They take it inside a try and
 * release it in finally. Checkout and pull first find files that were renamed between the index
 * and the working tree. They restore the requested paths and then delete the renamed copies, so
 * only the restored file stays on disk. JGitMonitor forwards JGit progress to the Eclipse monitor
 * of the running job. Each job logs its failures and reports them as an ERROR status instead of
 * throwing.
 */
package com.talnoro.ghTester.utils.scm;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.scm.DependenciesCheck;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.concurrent.ThreadFactorys;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jgit.api.AddCommand;
import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.FetchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.PullCommand;
import org.eclipse.jgit.api.PullResult;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.api.RmCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.NotMergedException;
import org.eclipse.jgit.api.errors.TransportException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheIterator;
import org.eclipse.jgit.errors.CheckoutConflictException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.EmptyProgressMonitor;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.lib.TextProgressMonitor;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.transport.FetchResult;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.transport.RemoteConfig;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.treewalk.FileTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.eclipse.jgit.util.FileUtils;
import org.eclipse.osgi.util.NLS;

public final class JGitCommandUtil {

	/**
	 * Chooses refspecs in three steps. The caller's specs are used if any are given. Otherwise the
	 * fetch specs of the first remote in name order are used, and with no remote at all the
	 * default specs are used. For example, with remotes "origin" and "backup" the sorted list is
	 * ["backup", "origin"], so the fetch specs of "backup" are used. The command is passed through
	 * JGitCommandUpdater before any option is set here.
	 */
	public static FetchResult fetchOf(final Git git, final ProgressMonitor monitor, final RefSpec... refSpecs) throws Exception {
		FetchCommand command = git.fetch();
		command = JGitCommandUpdater.updateCommand(command);
		// Makes JGit check the objects it receives before it updates refs.
		command.setCheckFetchedObjects(true);
		final List<RefSpec> specs = new ArrayList<RefSpec>();
		final List<RemoteConfig> configuration = getAllRemoteConfigs(git.getRepository().getConfig());

		// A null array and an empty varargs call are treated the same way. Both mean the specs
		// come from the configuration.
		if (refSpecs == null || refSpecs.length == 0) {
			if (configuration.size() > 0) {
				specs.addAll(configuration.get(0).getFetchRefSpecs());

			} else {
				// no remote configured
				specs.addAll(getDefaultRefSpec());
			}
		} else {
			specs.addAll(Arrays.asList(refSpecs));
		}
		command.setRefSpecs(specs);
		command = command.setProgressMonitor(monitor);
		return command.call();
	}

	/**
	 * Uses the same refspec rules as fetchOf. It also sets the target remote to the first remote
	 * in sorted name order when one exists.
	 */
	static Iterable<PushResult> pushOf(final Git git, final ProgressMonitor monitor, final List<RevCommit> commits, final RefSpec... refSpecs) throws Exception {
		PushCommand command = git.push();
		command = JGitCommandUpdater.updateCommand(command);
		final List<RefSpec> specs = new ArrayList<RefSpec>();
		final List<RemoteConfig> configuration = getAllRemoteConfigs(git.getRepository().getConfig());

		if (refSpecs == null || refSpecs.length == 0) {
			if (!configuration.isEmpty()) {
			    specs.addAll(configuration.get(0).getPushRefSpecs());
			    // When the first remote has no push specs, the current branch is set to track
			    // origin, and the change is written to the repository config. For example, on
			    // branch "main" this writes branch.main.remote=origin and
			    // branch.main.merge=refs/heads/main. The spec list stays empty and is passed to
			    // the command as it is.
			    if(specs.isEmpty()){
			        final String branchName = git.getRepository().getBranch();
			        final StoredConfig config = git.getRepository().getConfig();
			        config.setString("branch", branchName, "remote", "origin");
			        config.setString("branch", branchName, "merge", "refs/heads/" + branchName);
			        config.save();
			    }
			} else {
				// no remote configured
				specs.addAll(getDefaultRefSpec());
			}
		} else {
			specs.addAll(Arrays.asList(refSpecs));
		}
		command.setRefSpecs(specs);
		// Non-forced push: the remote ref is only updated when the pushed commit descends from
		// it.
		command.setForce(false);
		// With no remote configured, setRemote is not called, so the command keeps its own default
		// remote.
		if (!configuration.isEmpty()) {
			final String remote = configuration.get(0).getName();
			command.setRemote(remote);
		}

		command = command.setProgressMonitor(monitor);
		return command.call();
	}

	static final List<RefSpec> getDefaultRefSpec() {
		final List<RefSpec> specs = new ArrayList<RefSpec>();

		specs.add(new RefSpec("+refs/heads/*:refs/remotes/origin/*"));
		specs.add(new RefSpec("+refs/tags/*:refs/tags/*"));
		specs.add(new RefSpec("+refs/notes/*:refs/notes/*"));

		return specs;
	}

	/**
	 * Reads every [remote "name"] section of the config. Sorting the names makes "the first
	 * remote" the same on every call, whatever order the config lists them in. RemoteConfig throws
	 * URISyntaxException when a remote URL in the config cannot be parsed.
	 */
	private static List<RemoteConfig> getAllRemoteConfigs(final Config configuration) throws URISyntaxException {
		final List<String> remoteConfigurations = new ArrayList<String>(configuration.getSubsections("remote"));

		Collections.sort(remoteConfigurations);
		final List<RemoteConfig> result = new ArrayList<RemoteConfig>(remoteConfigurations.size());
		for (final String currentName : remoteConfigurations) {
			result.add(new RemoteConfig(configuration, currentName));
		}
		return result;
	}

	/**
	 * Checks that the remote can be reached, then fetches with the default refspec choice. A
	 * TransportException is also passed to the optional listener, so the caller can show the
	 * message. Every failure is logged and stored through setStatus, as well as returned.
	 */
	public static final class JGitFetchJob extends JGitJob {

		private final Git git;
		/**
		 * Holds the Eclipse monitor of the current run. It is set when run starts.
		 */
		IProgressMonitor monitor = null;
		ITransportIssueListener listener = null;

		public JGitFetchJob(final String name, final Git git, final ITransportIssueListener listener) {
			super(name);
			this.listener = listener;
			this.git = git;
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			try {
				this.monitor = monitor;
				final JGitMonitor internalMonitor = new JGitMonitor(monitor);

				// An unreachable remote raises a prepared exception from JGitRemoteAccessible.
				// Which catch block handles it depends on its runtime type.
				if (!JGitRemoteAccessible.isRemoteAccessible(git))
					throw JGitRemoteAccessible.remoteAccessibleException;

				fetchOf(git, internalMonitor);
			} catch (final TransportException e1) {
				Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e1.getMessage(), e1);
				if (listener != null)
					listener.issueObserved(e1.getMessage());
				final Status status = new Status(IStatus.ERROR, "com.talnoro.ghTester", e1.getMessage(), e1);
				setStatus(status);
				return status;
			} catch (final Exception e1) {
				Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e1.getMessage(), e1);
				final Status status = new Status(IStatus.ERROR, "com.talnoro.ghTester", e1.getMessage(), e1);
				setStatus(status);
				return status;
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Restores the given repository-relative paths from the index and can hold the index lock
	 * while doing so. Files that had been renamed away from a restored path are deleted. That
	 * leaves only the restored original.
	 */
	public static final class JGitCheckoutJob extends JGitJob {

		private final Git git;
		IProgressMonitor monitor = null;
		private Set<String> resources = null;

		private boolean withLock = false;

		public JGitCheckoutJob(final String name, final Git git, final Set<String> resources, final boolean withLock) {
			super(name);
			this.resources = resources;
			this.git = git;
			this.withLock = withLock;
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			try {

				// An empty selection is reported as CANCEL, not OK, and no git command is run.
				if (resources.isEmpty()) {
					setStatus(Status.CANCEL_STATUS);
					return Status.CANCEL_STATUS;
				}

				// The lock is taken inside the try so that the finally block releases it even when
				// checkout throws.
				if (withLock)
					JGitUtil.lockIndex();

				this.monitor = monitor;
				final JGitMonitor internalMonitor = new JGitMonitor(monitor);

				final List<String> paths = new ArrayList<String>(resources);
				processCheckOutWithRenamedCleaned(git, internalMonitor, paths);
			} catch (final Exception e1) {
				Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e1.getMessage(), e1);
				final Status status = new Status(IStatus.ERROR, "com.talnoro.ghTester", e1.getMessage(), e1);
				setStatus(status);
				return status;
			} finally {

				if (withLock)
					JGitUtil.releaseLockIndex();
			}
			return Status.OK_STATUS;
		}

		/**
		 * The order of steps matters. Renames must be found before checkout, because checkout
		 * brings the old path back and the pair would no longer be detected as a rename. The
		 * new-path files are deleted only after the originals have been restored.
		 */
		private static void processCheckOutWithRenamedCleaned(final Git git, final JGitMonitor monitor, final List<String> paths) throws IOException, GitAPIException {
			final List<DiffEntry> renamedDiff = extractRenamed(git, monitor, paths);

			final CheckoutCommand command = git.checkout();

			command.addPaths(paths).setProgressMonitor(monitor).call();

			deleteRenamedAccordingToCheckedOutList(git, paths, renamedDiff);
		}
	}

	/**
	 * Keeps only RENAME entries. Adds, deletes, modifications and copies are dropped.
	 */
	private static List<DiffEntry> filterByRename(final List<DiffEntry> compute) {
		final List<DiffEntry> entries = new ArrayList<DiffEntry>();
		for (final DiffEntry diff : compute) {
			if (diff.getChangeType().equals(DiffEntry.ChangeType.RENAME)) {
				entries.add(diff);
			}
		}
		return entries;
	}

	/**
	 * Compares the index with the working tree while holding the DirCache lock, and releases the
	 * lock in finally. The recursive TreeWalk produces add and delete entries, and RenameDetector
	 * pairs them by content similarity. Any failure after the lock is taken is logged and returns
	 * an empty list. Only a failure to lock reaches the caller as IOException.
	 */
	public static List<DiffEntry> extractRenamed(final Git git, final ProgressMonitor progressMonitor, final String pathForFilter) throws IOException {
		final DirCache index = git.getRepository().lockDirCache();

		List<DiffEntry> renamedDiff = new ArrayList<DiffEntry>();
		try {
			final TreeWalk tw = new TreeWalk(git.getRepository());
			tw.setRecursive(true);

			// A null or empty filter walks the whole tree. Otherwise only entries under that path
			// are compared.
			if (!StringUtils.isEmptyOrNull(pathForFilter))
				tw.setFilter(PathFilter.create(pathForFilter));
			else
				tw.setFilter(TreeFilter.ALL);
			// The index is added first, so it is the old side and the working tree is the new
			// side. For example, if p/a.xml is moved to p/b.xml on disk without telling git, this
			// gives a RENAME with old path p/a.xml and new path p/b.xml.
			tw.addTree(new DirCacheIterator(index));
			tw.addTree(new FileTreeIterator(git.getRepository()));
			final RenameDetector renameDetector = new RenameDetector(git.getRepository());
			renameDetector.addAll(DiffEntry.scan(tw));

			renamedDiff = filterByRename(renameDetector.compute(progressMonitor));

		} catch (final Exception e1) {
			Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e1.getMessage(), e1);
			return renamedDiff;
		} finally {
			index.unlock();
		}
		return renamedDiff;
	}

	/**
	 * Narrows the rename scan to the first path segment taken from the resource list. An empty
	 * result means the whole repository is scanned.
	 */
	public static List<DiffEntry> extractRenamed(final Git git, final ProgressMonitor monitor, final List<String> resourcesToCreateAFilter) throws IOException {
		final String pathForFilter = getProjectPath(resourcesToCreateAFilter);
		return extractRenamed(git, monitor, pathForFilter);
	}

	/**
	 * Returns the first segment, including its slash, of the first resource that has something
	 * after its first slash. If none does, it returns an empty string. For example, ["pom.xml",
	 * "proj/tests/a.xml"] gives "proj/", because "pom.xml" has no slash. A path such as "dir/" is
	 * skipped because nothing follows its slash.
	 */
	private static String getProjectPath(final List<String> resourceList) {
		String rootPath = "";
		final String gitSeparator = "/";
		for (final String currentResource : resourceList) {
			final String normalized = JGitFileUtil.normalizePath(currentResource);

			final int indexOfSep = normalized.indexOf(gitSeparator);
			// indexOfSep + 1 < length makes sure the slash is not the last character. Without this
			// check, "dir/" would be taken as a filter.
			if (normalized.contains(gitSeparator) && indexOfSep + 1 < normalized.length()) {
				rootPath = normalized.substring(0, normalized.indexOf(gitSeparator) + 1);
				break;
			}
		}
		return rootPath;
	}

	/**
	 * For each restored path that matches the old path of a rename, the rename's new path is
	 * marked for deletion. The set removes duplicates. For example, after restoring p/a.xml with a
	 * rename p/a.xml→p/b.xml, the file p/b.xml is deleted from the working tree. Paths that were
	 * not restored keep their renamed files.
	 */
	private static void deleteRenamedAccordingToCheckedOutList(final Git git, final List<String> checkedOutList, final List<DiffEntry> renamedDiffList) {
		final Set<String> pathsToDelete = new HashSet<String>();
		for (final String checkedOut : checkedOutList) {
			for (final DiffEntry diff : renamedDiffList) {
				if (checkedOut.equals(diff.getOldPath())) {
					pathsToDelete.add(diff.getNewPath());
				}
			}
		}
		if (!pathsToDelete.isEmpty()) {
			// deleteFileAtPath logs its own failures, so one file that cannot be deleted does not
			// stop the rest.
			try {
				for (final String currentPath : pathsToDelete) {
					deleteFileAtPath(git, currentPath);
				}
			} catch (final Exception e) {
				Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	private static void deleteFileAtPath(final Git git, final String currentGitPath) {
		// Joins the work tree directory and the repository path. The "/" separators of the
		// repository path are left as they are.
		final File file = new File(git.getRepository().getWorkTree() + File.separator + currentGitPath);
		if (file.exists()) {
			try {
				// Does nothing when the file is already gone. RETRY makes JGit try again if a
				// deletion fails.
				FileUtils.delete(file, FileUtils.RETRY);
			} catch (final Exception e) {
				Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	// for pull
	private static void deleteAllRenamed(final Git git, final List<DiffEntry> renamedDiffList) {
		// Used by the pull job. Unlike the checkout variant, it deletes the new path of every
		// rename entry, without matching them against restored paths.
		final Set<String> pathsToDelete = new HashSet<String>();
		for (final DiffEntry diff : renamedDiffList) {
			pathsToDelete.add(diff.getNewPath());
		}
		if (!pathsToDelete.isEmpty()) {
			try {
				for (final String currentPath : pathsToDelete) {
					deleteFileAtPath(git, currentPath);
				}
			} catch (final Exception e) {
				Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	/**
	 * Takes the index lock on a separate thread, because lockIndex may block, while the job thread
	 * watches for cancellation. A cancel interrupts the waiting thread and returns CANCEL.
	 */
	public static final class JGitLockAcquisitionJob extends JGitJob {

		public JGitLockAcquisitionJob(final String name) {
			super(name);
		}

		/**
		 * Each job instance has its own single thread. Lock requests from one instance are
		 * therefore handled one after another.
		 */
		private final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactorys.newPrefixNamedThreadFactory("JGitCommand"));

		public Future<Boolean> lock() {
			// The future completes with true only after lockIndex has returned.
			return executor.submit(() -> {
				JGitUtil.lockIndex();
				return true;
			});
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			try {
				monitor.setTaskName(GHMessages.JGitLockAcquisition);
				final Future<Boolean> aquisition = lock();
				// Checks every half second. A cancel request is noticed within about 500 ms of
				// being made.
				while (!aquisition.isDone()) {
					Thread.sleep(500);
					if (monitor.isCanceled()) {
						aquisition.cancel(true);
						setStatus(Status.CANCEL_STATUS);
						return Status.CANCEL_STATUS;
					}
				}
				// Reached only once the acquisition future has finished.
				monitor.done();
			} catch (final Exception e1) {
				Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e1.getMessage(), e1);
				final Status status = new Status(IStatus.ERROR, "com.talnoro.ghTester", e1.getMessage(), e1);
				setStatus(status);
				return status;
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Passes JGit progress on to an Eclipse monitor, and the parent class also prints text
	 * progress to stderr. Eclipse's worked() expects increments, so lastCompleted is used to turn
	 * the running counts JGit reports into differences. All forwarding is skipped when no Eclipse
	 * monitor is given.
	 */
	private static final class JGitMonitor extends TextProgressMonitor {

		private IProgressMonitor monitor = null;

		/**
		 * The last workDone already passed to Eclipse. beginTask sets it back to zero.
		 */
		private int lastCompleted = 0;

		/**
		 * Overrides the ProgressMonitor cancellation check that JGit commands consult, so
		 * cancelling in Eclipse reaches them. Without an Eclipse monitor it always answers false.
		 */
		public boolean isCancelled() {
			if (monitor != null)
				return monitor.isCanceled();
			return false;
		}

		@Override
		public void update(final int workDone) {
			super.update(workDone);
			if (monitor != null) {
				monitor.worked(workDone - lastCompleted);
				lastCompleted = workDone;
			}
		}

		/**
		 * A null Eclipse monitor is allowed. The adapter then only prints text progress.
		 */
		public JGitMonitor(final IProgressMonitor monitor) {
			super(new PrintWriter(System.err));
			this.monitor = monitor;
		}

		@Override
		public void beginTask(final String title, final int workExpected) {
			if (monitor != null) {
				monitor.beginTask(title, workExpected);
				lastCompleted = 0;
			}
		}

		@Override
		protected void onUpdate(final String taskName, final int workDone, final int totalWork, final int percentage, final Duration duration) {
			// For example, running counts of 10 and then 25 of a known total give worked(10) and
			// then worked(15).
			super.onUpdate(taskName, workDone, totalWork, percentage, duration);
			if (monitor != null) {
				monitor.worked(workDone - lastCompleted);
				lastCompleted = workDone;
			}
		}

		@Override
		protected void onUpdate(final String taskName, final int workDone, final Duration duration) {
			// With no known total there is no count to take a difference from, so each update
			// counts as one unit of Eclipse work.
			super.onUpdate(taskName, workDone, duration);
			if (monitor != null) {
				monitor.worked(1);
			}
		}

		@Override
		protected void onEndTask(final String taskName, final int workDone, final Duration duration) {
			// Ends the Eclipse task when JGit finishes a task whose total was unknown.
			super.onEndTask(taskName, workDone, duration);
			if (monitor != null) {
				monitor.done();
			}
		}

		@Override
		protected void onEndTask(final String taskName, final int workDone, final int totalWork, final int percentage, final Duration duration) {
			// Ends the Eclipse task when JGit finishes a task whose total was known.
			super.onEndTask(taskName, workDone, totalWork, percentage, duration);
			
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * Runs as a WorkspaceJob and can hold the index lock. It first restores the given paths and
	 * deletes the renamed files the caller supplies, then pulls. Cancellation is checked between
	 * the steps. Checkout conflicts reported by the merge are only logged. A merge status other
	 * than FAST_FORWARD is returned as ERROR. A null pull or merge result passes as OK.
	 */
	public static final class JGitPullJob extends WorkspaceJob implements IJGitJob {

		private final Git git;
		private final boolean withLock;
		private final Set<String> resources;
		/**
		 * Rename entries computed by the caller before this job runs. After checkout, the file at
		 * every new path in this list is deleted.
		 */
		private List<DiffEntry> renamedEntries = new ArrayList<DiffEntry>();

		public JGitPullJob(final String name, final Git git, final Set<String> resourcesToCheckout, final List<DiffEntry> renamedEntries, final boolean withLock) {
			super(name);
			this.git = git;
			this.resources = resourcesToCheckout;
			this.renamedEntries = renamedEntries;
			this.withLock = withLock;
		}

		@Override
		public IStatus runInWorkspace(final IProgressMonitor monitor) {
			try {
				if (withLock)
					JGitUtil.lockIndex();

				final JGitMonitor internalMonitor = new JGitMonitor(monitor);

				if (monitor != null) {
					// Starts an Eclipse task of one unit under the pull action's name before any
					// git work is done.
					monitor.beginTask(GHMessages.JGitPullCommandAction_Name, 1);
				}

				final List<String> paths = resources.stream().collect(Collectors.toList());
				// With no paths, both the checkout and the deletion of renamed files are skipped,
				// and the pull runs straight away.
				if (!paths.isEmpty())
					processCheckOutWithRenamedCleanedAndDiffEntries(git, internalMonitor, renamedEntries, paths);

				// Cancelling after checkout stops the job before any network access.
				if (monitor != null && monitor.isCanceled()) {
					status = Status.CANCEL_STATUS;
					return Status.CANCEL_STATUS;
				}
				if (monitor != null && monitor.isCanceled()) {
					status = Status.CANCEL_STATUS;
					return Status.CANCEL_STATUS;
				}
				PullCommand command = git.pull();

				command = JGitCommandUpdater.updateCommand(command);
				// The pull command is passed through JGitCommandUpdater before it runs, just as
				// fetch and push are.
				final PullResult result = command.setProgressMonitor(internalMonitor).call();

				if (monitor != null && monitor.isCanceled()) {
					status = Status.CANCEL_STATUS;
					return Status.CANCEL_STATUS;
				}

				// Checkout conflicts do not fail the job. They are logged, and the merge status
				// check below still decides the result.
				if (result != null && result.getMergeResult() != null && result.getMergeResult().getCheckoutConflicts() != null && !result.getMergeResult().getCheckoutConflicts().isEmpty()) {
					Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, GHMessages.JGitPullCommandActionMergeCheckoutConflicts, new CheckoutConflictException(""));
				}

				// Only a fast-forward merge passes this check.
				if (result != null && result.getMergeResult() != null && result.getMergeResult().getMergeStatus() != null && !result.getMergeResult().getMergeStatus().equals(MergeResult.MergeStatus.FAST_FORWARD)) {
					Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, GHMessages.JGitPullCommandActionMergeIsNotFastForward, new NotMergedException());
					status = new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.JGitPullCommandActionMergeIsNotFastForward, new NotMergedException());
					return status;
				}
			} catch (final Throwable e1) {
				Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e1.getMessage(), e1);
				status = new Status(IStatus.ERROR, "com.talnoro.ghTester", e1.getMessage(), e1);
				return status;
			} finally {

				if (withLock)
					JGitUtil.releaseLockIndex();
			}
			return Status.OK_STATUS;
		}

		/**
		 * Holds the result returned through getStatus. This class extends WorkspaceJob rather than
		 * JGitJob, so it keeps its own status. The field starts as OK and only the paths that end
		 * in cancel or error assign to it.
		 */
		private IStatus status = Status.OK_STATUS;

		@Override
		public IStatus getStatus() {
			return status;
		}

		/**
		 * Restores the paths from the index, then deletes the working-tree file at the new path of
		 * every given rename.
		 */
		private static void processCheckOutWithRenamedCleanedAndDiffEntries(final Git git, final JGitMonitor monitor, final List<DiffEntry> renamedDiff, final List<String> pathsToCheckout) throws GitAPIException {

			final CheckoutCommand command = git.checkout();
			command.addPaths(pathsToCheckout).setProgressMonitor(monitor).call();

			// remove the working-tree files left at the renamed paths
			deleteAllRenamed(git, renamedDiff);
		}

	}

	/**
	 * Refreshes the whole project tree to unlimited depth, so Eclipse picks up files that changed
	 * on disk. Failures are only logged, and the job always returns OK.
	 */
	public static final class RefreshJob extends WorkspaceJob {

		private final IProject project;

		public RefreshJob(final String name, final IProject project) {
			super(name);
			this.project = project;
		}

		@Override
		public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException {
			try {
				project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			} catch (final Throwable e1) {
				Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e1.getMessage(), e1);
			}
			return Status.OK_STATUS;
		}
	}
	/**
	 * Runs extractRenamed with the given path filter on a new thread. The job thread checks for
	 * cancellation every half second until that thread ends. After a normal finish, getDiffs
	 * returns the rename entries.
	 */
	public static class JGitRenameSequenceJob extends JGitJob {

		private final Git git;
		private final String gitFilter;

		public JGitRenameSequenceJob(final String name, final Git git, final String gitFilter) {
			super(name);
			this.git = git;
			this.gitFilter = gitFilter;
		}

		/**
		 * Empty until the worker thread assigns the rename entries.
		 */
		List<DiffEntry> diffs = new ArrayList<DiffEntry>();

		public List<DiffEntry> getDiffs() {
			return diffs;
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			final JGitMonitor internalMonitor = new JGitMonitor(monitor);
			final Runnable run = () -> {
				try {
					// extractRenamed handles its own walk errors. Only an IOException from locking
					// the index reaches this catch, which stores an ERROR status.
					diffs = extractRenamed(git, internalMonitor, gitFilter);
				} catch (final Exception e1) {
					Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e1.getMessage(), e1);
					final Status status = new Status(IStatus.ERROR, "com.talnoro.ghTester", e1.getMessage(), e1);
					setStatus(status);
				}
			};
			final Thread thread = new Thread(run);
			thread.start();
			while (thread.isAlive()) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				try {
					Thread.sleep(500);
				} catch (final InterruptedException e) {
					Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e.getMessage(), e);
				}
			}
			// Returns getStatus(), which holds any ERROR the worker stored through setStatus.
			return getStatus();
		}
	}

	/**
	 * Stages the given paths with add and the paths to delete with rm, commits with the given
	 * message, then pushes. An empty set of remote updates is an ERROR. So is any ref update whose
	 * status is not OK or UP_TO_DATE. A TransportException is also passed to the optional
	 * listener. The index lock, when requested, is held for the whole sequence.
	 */
	public static final class JGitCommitJob extends JGitJob {

		private final Git git;

		IProgressMonitor monitor = null;
		ITransportIssueListener listener = null;

		private final String commitMessage;
		private final boolean withLock;
		private final Set<String> resources;
		private final Set<String> resourcesToDelete;

		public JGitCommitJob(final String name, final Git git, final ITransportIssueListener listener, final Set<String> resources, final Set<String> toDelete, final boolean withLock, final String commitMessage) {
			super(name);
			this.listener = listener;
			this.git = git;
			this.withLock = withLock;
			this.commitMessage = commitMessage;
			this.resources = resources;
			this.resourcesToDelete = toDelete;
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			try {
				if (withLock) {

					JGitUtil.lockIndex();
				}

				// An empty resources set returns CANCEL before anything is staged, even if
				// resourcesToDelete has entries.
				if (resources.isEmpty()) {
					setStatus(Status.CANCEL_STATUS);
					return Status.CANCEL_STATUS;
				}

				this.monitor = monitor;
				final JGitMonitor internalMonitor = new JGitMonitor(monitor);

				if (resources.isEmpty() && resourcesToDelete.isEmpty()) {
					return Status.OK_STATUS;
				}

				// A failure while adding returns before rm and commit, so nothing is committed.
				try {
					if (!resources.isEmpty()) {
						final AddCommand add = git.add();
						for (final String resource : resources) {
							add.addFilepattern(resource);
						}
						add.call();
					}
				} catch (final Exception e1) {
					Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e1.getMessage(), e1);
					final Status status = new Status(IStatus.ERROR, "com.talnoro.ghTester", e1.getMessage(), e1);
					setStatus(status);
					return status;
				}

				try {
					// RmCommand removes the matched files from the index and, by default, from the
					// working tree as well.
					if (!resourcesToDelete.isEmpty()) {
						final RmCommand remove = git.rm();
						for(final String resource : resourcesToDelete){
							remove.addFilepattern(resource);
						}
						remove.call();
					}
				} catch (final Exception e1) {
					Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e1.getMessage(), e1);
					final Status status = new Status(IStatus.ERROR, "com.talnoro.ghTester", e1.getMessage(), e1);
					setStatus(status);
					return status;
				}

				// Commits everything currently staged in the index, not only the paths given to
				// this job.
				final CommitCommand commit = git.commit();

				commit.setMessage(commitMessage);
				final RevCommit revCommit = commit.call();

				final List<RevCommit> list = new ArrayList<RevCommit>();
				list.add(revCommit);
				// Passes no refspecs, so pushOf picks them from the configuration as described on
				// that method.
				final Iterable<PushResult> results = pushOf(git, internalMonitor, list);
				for (final PushResult result : results) {
					final Collection<RemoteRefUpdate> updates = result.getRemoteUpdates();
					// A push that updates no remote ref is treated as a failed push.
					if (updates.isEmpty()) {
						Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, GHMessages.JGitCommitCommandActionNoRemotePush,
								new UnsupportedOperationException());
						final Status status = new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.JGitCommitCommandActionNoRemotePush,
								new UnsupportedOperationException());
						setStatus(status);
						return status;
					} else {
						for (final RemoteRefUpdate update : updates) {
							// For example, a REJECTED_NONFASTFORWARD update stops the loop. The
							// log message names the new object id that was refused.
							if (!update.getStatus().equals(RemoteRefUpdate.Status.OK) && !update.getStatus().equals(RemoteRefUpdate.Status.UP_TO_DATE)) {
								Logger.getLogger(JGitCommandUtil.class.getName()).log(
										Level.WARNING,
										NLS.bind(GHMessages.JGitCommitCommandActionNoRemotePushFor, update.getNewObjectId().getName()),
										new UnsupportedOperationException());
								final Status status = new Status(IStatus.ERROR, "com.talnoro.ghTester",
										GHMessages.JGitCommitCommandActionNoRemotePushFor, new UnsupportedOperationException());
								setStatus(status);
								return status;
							}
						}
					}
				}
			} catch (final TransportException e1) {
				Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e1.getMessage(), e1);
				if (listener != null)
					listener.issueObserved(e1.getMessage());
				final Status status = new Status(IStatus.ERROR, "com.talnoro.ghTester", e1.getMessage(), e1);
				setStatus(status);
				return status;
			} catch (final Exception e1) {
				Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e1.getMessage(), e1);
				final Status status = new Status(IStatus.ERROR, "com.talnoro.ghTester", e1.getMessage(), e1);
				setStatus(status);
				return status;
			} finally {

				if (withLock)
					JGitUtil.releaseLockIndex();
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Receives the message of a TransportException raised during fetch or commit-and-push.
	 */
	public interface ITransportIssueListener {
		public void issueObserved(String issue);
	}

	/**
	 * Keeps only the most recent message. hasIssue is true once a non-null message has been
	 * observed, and it is never cleared.
	 */
	public static final class DefaultTransportListener implements ITransportIssueListener {

		private String issue;

		@Override
		public void issueObserved(final String issue) {
			this.issue = issue;
		}

		public boolean hasIssue() {
			if (issue != null)
				return true;
			return false;
		}

		public String getIssue() {
			return issue;
		}
	}

	/**
	 * Returns true if any node's ID equals the physical or the logical root ID. An empty set
	 * returns false.
	 */
	public static boolean containsPhysicalOrLogicalRoot(final Set<IComponentNode> set) {
		for (final IComponentNode node : set) {
			if (ApplicationModelRoot.PHYSICAL.getRootID().equals(node.getID()) || ApplicationModelRoot.LOGICAL.getRootID().equals(node.getID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies the same root-ID test as containsPhysicalOrLogicalRoot, but to a list of application
	 * items.
	 */
	public static boolean containsPhysicalOrLogicalRootFromIApplicationItem(final List<IApplicationItem> iApplicationItems) {
		for (final IApplicationItem node : iApplicationItems) {
			if (ApplicationModelRoot.PHYSICAL.getRootID().equals(node.getID()) || ApplicationModelRoot.LOGICAL.getRootID().equals(node.getID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds renames under the first path segment of the resources. It returns the old path of each
	 * rename whose new path is one of the given resources. For example, with "p/b.xml" in the list
	 * and a rename p/a.xml→p/b.xml, the result contains "p/a.xml". EmptyProgressMonitor is
	 * abstract in JGit, so an empty anonymous subclass is created to report no progress.
	 */
	public static List<String> extractOldPathForResourcesRenamed(final List<String> allTheResources, final Project project) throws IOException {
		final List<String> result = new ArrayList<String>();

		final Git git = JGitUtil.createGitInstance(JGitProjectStatusUtil.getRepository(project), JGitProjectStatusUtil.getJGitDir(project));

		final List<DiffEntry> diffs = extractRenamed(git, new EmptyProgressMonitor() {
		}, new ArrayList<String>(allTheResources));

		for (final DiffEntry diff : diffs) {
			if (allTheResources.contains(diff.getNewPath())) {
				result.add(diff.getOldPath());
			}
		}
		return result;
	}
	
	/**
	 * Expands the selected nodes with their dependencies and turns them into repository paths. It
	 * can also add the old paths of renamed files, so both sides of a rename are included. The
	 * TreeSet keeps the paths sorted and without duplicates. Callers read them through
	 * getGitResources after the job has run.
	 */
	public static final class JGitTranslateSelectionWithDependenciesJob extends JGitJob {
		
		private final Project project;
		private final TreeSet<String> gitResources = new TreeSet<String>();
		private final Set<IComponentNode> keySet;
		private final boolean extractOldPathForResourcesRenamed;

		public JGitTranslateSelectionWithDependenciesJob(final String name, final Project project, final Set<IComponentNode> keySet,final boolean extractOldPathForResourcesRenamed) {
			super(name);
			this.project = project;
			this.keySet = keySet;
			this.extractOldPathForResourcesRenamed = extractOldPathForResourcesRenamed; 
		}
		
		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			final Git git = JGitUtil.createGitInstance(JGitProjectStatusUtil.getRepository(project), JGitProjectStatusUtil.getJGitDir(project));
			try{
				gitResources.addAll(JGitFileUtil.getGitPathFor(git, DependenciesCheck.collectAllDependencies(keySet, project)));
				
				if(extractOldPathForResourcesRenamed){
					// A sorted copy of the set is passed as the List the method needs. The old
					// paths it returns are merged back into the same set, which absorbs
					// duplicates.
					gitResources.addAll(JGitCommandUtil.extractOldPathForResourcesRenamed(new ArrayList<String>(gitResources), project));
				}
				
			}catch(final IOException e1) {
				Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e1.getMessage(), e1);
				final Status status = new Status(IStatus.ERROR, "com.talnoro.ghTester", e1.getMessage(), e1);
				setStatus(status);
				return status;
			}
			
			return Status.OK_STATUS;
		}

		public Set<String> getGitResources() {
			return gitResources;
		}
	}
	/**
	 * Turns editable resources and their dependencies into sorted repository paths, without
	 * looking for renames. An IOException becomes an ERROR status.
	 */
	public static final class JGitTranslateSelectionWithDependenciesFromEditableJob extends JGitJob {
		
		private final Project project;
		private final TreeSet<String> gitResources = new TreeSet<String>();
		private final List<EditableResource> allTheResources;

		public JGitTranslateSelectionWithDependenciesFromEditableJob(final String name, final Project project, final List<EditableResource> allTheResources) {
			super(name);
			this.project = project;
			this.allTheResources = allTheResources;
		}
		
		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			final Git git = JGitUtil.createGitInstance(JGitProjectStatusUtil.getRepository(project), JGitProjectStatusUtil.getJGitDir(project));
			try{
				gitResources.addAll(JGitFileUtil.getGitPathFor(git, DependenciesCheck.collectAllDependenciesFromEditable(allTheResources, project)));
			}catch(final IOException e1) {
				Logger.getLogger(JGitCommandUtil.class.getName()).log(Level.WARNING, e1.getMessage(), e1);
				final Status status = new Status(IStatus.ERROR, "com.talnoro.ghTester", e1.getMessage(), e1);
				setStatus(status);
				return status;
			}
			
			return Status.OK_STATUS;
		}

		public Set<String> getGitResources() {
			return gitResources;
		}
	}
}
