/*
 * Starts Git and workspace operations as Eclipse jobs, each run under a progress dialog. Each
 * start or execute method builds a job from JGitCommandUtil or LifeCycleManagerPlugin and a
 * JobInfo naming it. It then passes both to invokeDialog, which calls
 * ProgressDialog.invokeAndWait. The methods read the job's result only after that call returns:
 * its IStatus, the rename job itself, or the set of Git resource paths. Pull and refresh jobs also
 * get a workspace scheduling rule on the project first.
 */
package com.talnoro.ghTester.gui.scm;

import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.scm.JGitCommandUtil;
import com.talnoro.ghTester.utils.scm.LifeCycleManagerPlugin;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;

import java.awt.Component;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffEntry;

/**
 * Utility with handy methods to start jobs with progress dialog
 */
public final class JobStarterUtil {
	
	static void startFetchJob(Component parent, Git git, JGitCommandUtil.ITransportIssueListener child) {
		Job job = new JGitCommandUtil.JGitFetchJob(GHMessages.JGitFetchCommandJob_Name, git, child);
		JobInfo info = new JobInfo(GHMessages.JGitFetchCommandJobInfo_Name, GHMessages.JGitFetchCommandJobInfoDescription_Name, null);
		invokeDialog(parent, job, info);
	}
	
	/**
	 * The project-modify rule keeps workspace jobs with conflicting rules from running on this
	 * project while files are pulled.
	 */
	static IStatus startPullJob(Component parent, Git git, IProject project, Set<String> resources,
			List<DiffEntry> renamedEntries, boolean withLock) {
		Job job = new JGitCommandUtil.JGitPullJob(GHMessages.JGitPullCommandsJob_Name, git, resources, renamedEntries, withLock);
		
		IResourceRuleFactory ruleFactory = ResourcesPlugin.getWorkspace().getRuleFactory();
		ISchedulingRule rule1 = ruleFactory.modifyRule(project);
		job.setRule(rule1);
		
		JobInfo info = new JobInfo(GHMessages.JGitPullCommandsJobInfo_Name, GHMessages.JGitPullCommandsJobInfoDescription_Name, null);
		invokeDialog(parent, job, info);
		// Read after invokeAndWait returns; Eclipse's Job.getResult gives null if the job has not
		// finished a run.
		return job.getResult();
	}
	
	static IStatus startRefreshJob(Component parent, IProject project){
		Job job = new JGitCommandUtil.RefreshJob(GHMessages.JGitRefreshCommandsJob_Name, project);
		
		IResourceRuleFactory ruleFactory = ResourcesPlugin.getWorkspace().getRuleFactory();
		// Uses the workspace's refresh rule for the project rather than the modify rule used for
		// pull.
		ISchedulingRule refreshRule = ruleFactory.refreshRule(project);
		job.setRule(refreshRule);
		
		JobInfo info = new JobInfo(GHMessages.JGitRefreshCommandsJob_Name, GHMessages.JGitRefreshCommandsDescription_Name, null);
		invokeDialog(parent, job, info);
		return job.getResult();
	}
	
	static void startAnalyzeJob(Component parent, Git git, boolean onlyDiff) {
		Job job = new LifeCycleManagerPlugin.JGitAnalyzeCommandsJob(GHMessages.JGitAnalyzeCommandsJob_Name, git, onlyDiff);
		JobInfo info = new JobInfo(GHMessages.JGitAnalyzeCommandsJobInfo_Name, GHMessages.JGitAnalyzeCommandsJobInfoDescription_Name, null);
		invokeDialog(parent, job, info);
	}
	
	/**
	 * Needs no Git instance or project; the returned status lets callers tell whether the lock was
	 * obtained.
	 */
	static IStatus startLockAquisitionJob(Component parent){
		Job job = new JGitCommandUtil.JGitLockAcquisitionJob(GHMessages.JGitLockAquisitionJob_Name);
		JobInfo info = new JobInfo(GHMessages.JGitLockAquisitionJobInfo_Name, GHMessages.JGitLockAquisitionJobInfoDescription_Name, null);
		invokeDialog(parent, job, info);
		return job.getResult();
	}
	
	static IStatus startCheckoutJob(Component parent, Git git, Set<String> filesToBeCommited, boolean isAlreadyOwnsLock){
		Job job = new JGitCommandUtil.JGitCheckoutJob(GHMessages.JGitCheckoutCommandJob_Name, git, filesToBeCommited, isAlreadyOwnsLock);
		JobInfo info = new JobInfo(GHMessages.JGitCheckoutCommandJobInfo_Name, GHMessages.JGitCheckoutCommandJobInfoDescription_Name, null);
		invokeDialog(parent, job, info);
		return job.getResult();
	}
	
	/**
	 * Shared default dialog settings for every job except the rename sequence, which builds its
	 * own builder without showExceptions(false).
	 */
	static void invokeDialog(Component parent, Job job, JobInfo info) {
		
		ProgressDialogBuilder progressDialogBuilder = new ProgressDialogBuilder(info);
		progressDialogBuilder.parent(parent);
		progressDialogBuilder.delays(500, 0);
		progressDialogBuilder.showExceptions(false);
		
		invokeDialog(parent, job, info, progressDialogBuilder);
	}
	
	/**
	 * Blocks the caller in invokeAndWait, which is why callers can read the job's result straight
	 * afterwards.
	 */
	static void invokeDialog(Component parent, Job job, JobInfo info,
			ProgressDialogBuilder progressDialogBuilder) {
		ProgressDialog dialogFetch = progressDialogBuilder.build();
		dialogFetch.invokeAndWait(job);
	}

	/**
	 * @return The result of job.getResult();
	 */
	public static IStatus startCommitJob(Component parent, Git git, JGitCommandUtil.ITransportIssueListener child,
			Set<String> filesToBeCommited, Set<String> filesToBeCommitedForRenamed, boolean isOwningLock, String commitMessage) {
		
		Job job = new JGitCommandUtil.JGitCommitJob(GHMessages.JGitCommitCommandsJob_Name, git, child, filesToBeCommited, filesToBeCommitedForRenamed, isOwningLock, commitMessage);
		JobInfo info = new JobInfo(GHMessages.JGitCommitCommandsJobInfo_Name, GHMessages.JGitCommitCommandsJobInfoDescription_Name, null);
		invokeDialog(parent, job, info);
		return job.getResult();
	}

	/**
	 * Returns the job itself, not a status, so the caller can read whatever the rename sequence
	 * collected once the dialog has finished.
	 */
	public static JGitCommandUtil.JGitRenameSequenceJob executeRenameSequenceJob(Component parent, Git git, String filter) {
		
		JGitCommandUtil.JGitRenameSequenceJob job = new  JGitCommandUtil.JGitRenameSequenceJob(GHMessages.JGitRefreshCommandsJob_Name, git, filter);
		JobInfo info = new JobInfo(GHMessages.JGitRefreshCommandsJob_Name, GHMessages.JGitRefreshCommandsDescription_Name, null);
		
		ProgressDialogBuilder progressDialogBuilder = new ProgressDialogBuilder(info);
		progressDialogBuilder.parent(parent);
		progressDialogBuilder.delays(500, 0);
		
		invokeDialog(parent, job, info, progressDialogBuilder);

		return job;
	}

	/**
	 * Returns the paths the job gathered from the selected nodes and their dependencies; the flag
	 * is passed to the job for renamed resources.
	 */
	public static Set<String> executeTranslateSelectionWithDependenciesJob(Component parent, Project project, Set<IComponentNode> keySet, boolean extractOldPathForResourcesRenamed) {
		JGitCommandUtil.JGitTranslateSelectionWithDependenciesJob job =
				new  JGitCommandUtil.JGitTranslateSelectionWithDependenciesJob(GHMessages.JGittranslateSelectionWithDependenciesJob_Name, project, keySet, extractOldPathForResourcesRenamed);
		JobInfo info = new JobInfo(GHMessages.JGittranslateSelectionWithDependenciesJob_Name, GHMessages.JGittranslateSelectionWithDependenciesJob_Description, null);
		
		invokeDialog(parent, job, info);

		return job.getGitResources();
	}
	
	/**
	 * Same as the node-based variant but starts from editable resources; it reuses the same job
	 * name and description.
	 */
	public static Set<String> executeTranslateSelectionWithDependenciesFromEditableJob(Component parent, Project selectedProject, List<EditableResource> allTheResources) {
        JGitCommandUtil.JGitTranslateSelectionWithDependenciesFromEditableJob job =
                new  JGitCommandUtil.JGitTranslateSelectionWithDependenciesFromEditableJob(GHMessages.JGittranslateSelectionWithDependenciesJob_Name, selectedProject, allTheResources);
        JobInfo info = new JobInfo(GHMessages.JGittranslateSelectionWithDependenciesJob_Name, GHMessages.JGittranslateSelectionWithDependenciesJob_Description, null);
        
        invokeDialog(parent, job, info);

        return job.getGitResources();
    }
}
