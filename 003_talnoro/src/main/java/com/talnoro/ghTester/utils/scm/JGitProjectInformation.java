package com.talnoro.ghTester.utils.scm;

import com.talnoro.utils.concurrent.ThreadFactorys;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.jgit.api.Git;

/**
 * Shared instance that caches the latest tracking and index status of a repository.
 */
public final class JGitProjectInformation {
	public static final JGitProjectInformation INSTANCE  = new JGitProjectInformation();
	/** protect with synchronise statement when you want to modify it*/
	private ProjectTrackingStatus currentStatus = null;
	/** protect with synchronise statement when you want to modify it*/
	private ProjectIndexDiffStatus indexDiff = null;
	/**
	 * A single worker thread runs every acquisition in submission order, so two computations never
	 * overlap.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactorys.newPrefixNamedThreadFactory("JGitProjectInfo"));
	
	/**
	 * Return a future which compute the current project status.(May take some time , so use thread)<br/>
	 * The return value can be useful if you just want a result.<br/>
	 * But if you want the global status, use instead {@link #getAlreadyComputedStatus()}
	 * 
	 * @param git repository to analyze
	 * @return a {@link Future} of a {@link ProjectTrackingStatus}
	 */
	public Future<ProjectTrackingStatus> getProjectStatusFromScratch(final Git git){
		Callable<ProjectTrackingStatus> callableTask = () -> startStatusAcquisition(git);
		return executor.submit(callableTask);
	}
	
	/**
	 * Return a future which compute the current project index status.(May take some time , so use thread)<br/>
	 * The return value can be useful if you just want a result.<br/>
	 * But if you want the global status, use instead {@link #getAlreadyComputedIndexStatus()}
	 * 
	 * @param git repository to analyze
	 * @return a {@link Future} of a {@link ProjectIndexDiffStatus}
	 */
	public Future<ProjectIndexDiffStatus> getProjectIndexStatusFromScratch(final Git git){
		Callable<ProjectIndexDiffStatus> callableTask = () -> startIndexStatusAcquisition(git);
		return executor.submit(callableTask);
	}

	
	/**
	 * Null until the first tracking computation has finished.
	 */
	public synchronized ProjectTrackingStatus getAlreadyComputedStatus() {
		return currentStatus;
	}
	
	/**
	 * Null until the first index computation has finished.
	 */
	public synchronized ProjectIndexDiffStatus getAlreadyComputedIndexStatus() {
		return indexDiff;
	}
	
	/**
	 * A failure surfaces from Future.get as an ExecutionException and leaves the cached status
	 * unchanged.
	 */
	private ProjectTrackingStatus startStatusAcquisition(Git git) throws Exception {
		String currentFullRepoName = git.getRepository().getFullBranch();
		ProjectTrackingStatus currentNewStatus = ProjectTrackingStatus.of(git, currentFullRepoName);
		setAlreadyComputedStatus(currentNewStatus);
		return currentStatus;
	}
	
	void setAlreadyComputedStatus(ProjectTrackingStatus currentNewStatus) {
		synchronized (this) {
			this.currentStatus = currentNewStatus;
		}
	}
	
	private ProjectIndexDiffStatus startIndexStatusAcquisition(Git git) throws Exception {
		ProjectIndexDiffStatus indexNewDiff = ProjectIndexDiffStatus.of(git.getRepository());
		setAlreadyComputedIndexStatus(indexNewDiff);
		return indexNewDiff;
	}
	
	void setAlreadyComputedIndexStatus(ProjectIndexDiffStatus indexNewDiff) {
		synchronized (this) {
			this.indexDiff = indexNewDiff;
		}
	}

}
