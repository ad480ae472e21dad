/*
 * Builds the pull dialog, which runs its Git checks while it is being constructed and picks its
 * message and buttons from the first check that stops it. The checks run in order: unsaved
 * editors, index lock, repository checkout state, fetch, ahead/behind analysis, local changes that
 * clash with remote paths, and the rename sequence. When every check passes, an OK listener is
 * registered that schedules the pull on the event thread. After the pull, the workspace is
 * refreshed, the analysis runs again and the test artifacts are refreshed. A later OK only reloads
 * the open editors.
 */
package com.talnoro.ghTester.gui.scm;

import com.talnoro.ghTester.gui.project.actions.ProjectPropertiesAction;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.scm.JGitCommandUtil;
import com.talnoro.ghTester.utils.scm.JGitFileUtil;
import com.talnoro.ghTester.utils.scm.JGitProjectStatusUtil;
import com.talnoro.ghTester.utils.scm.JGitUtil;
import com.talnoro.ghTester.utils.scm.LifeCycleManagerPlugin;
import com.talnoro.ghTester.utils.scm.ViewPartUtil;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.google.common.base.Throwables;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.osgi.util.NLS;

public final class JGitPullCheckoutCommandsResultsDialog extends AbstractJGitDialog {

	/**
	 * Classpath-relative icon used for the window icon, the banner and every result dialog shown
	 * after a pull.
	 */
	public static String ICON_PATH = "com/talnoro/ghTester/images/gitdown.png";
	/**
	 * Holds the most recent dialog; each showDialog call replaces it.
	 */
	private static JGitPullCheckoutCommandsResultsDialog instance;

	/**
	 * All the Git work happens inside initUI, before the banner is added and the dialog is sized,
	 * so an opened dialog already shows its outcome.
	 */
	public JGitPullCheckoutCommandsResultsDialog(final Component parent, final Project project) {
		super(SwingUtilities.getWindowAncestor(parent), GHMessages.JGitPullCommandAction_Name, OK_CANCEL, true);
		initUI(parent, project);
		add(createBannerPannel(), BorderLayout.NORTH);
		setMinimumSize(new Dimension(800, 400));
		setLocationRelativeTo(parent);
	}

	private void initUI(final Component parent, final Project project) {
		final ImageIcon icon = GeneralGUIUtils.getIcon("com.talnoro.ghTester", ICON_PATH);
		if (icon != null) {
	        setIconImage(icon.getImage());
		}
		
		// With unsaved editors only a message is shown and OK is hidden. No lock is taken on this
		// branch, so the release in the finally block below does not run.
		if (needToSaveEditors(null)) {
			buildDialog(htmlOf(GHMessages.JGitModifiedFilesEditorLabel));
			getOKButton().setVisible(false);
		} else {
			// Gathers the ahead, behind and diff results of the analysis. It is registered only
			// around the analyze job, and it is removed again in finally in case an exception
			// skips the first removal.
			final LifeCycleManagerPlugin.DefaultIJGitUpdateListener listener = new LifeCycleManagerPlugin.DefaultIJGitUpdateListener() {
				@Override
				public boolean isSynchronous() {
					return true;
				}
			};
			try {

				// The finally block releases the index lock on every way out of this try,
				// including each early return below and a cancelled acquisition.
				final IStatus result = JobStarterUtil.startLockAquisitionJob(parent);
				if (Status.CANCEL_STATUS.equals(result)) {
					buildDialog(htmlOf(GHMessages.JGitOperationHasBeenCanceled));
					getOKButton().setVisible(false);
					return;
				}

				// This one Git instance serves every later job and is captured by the OK
				// listeners, so the pull runs against the same repository that was analysed.
				final Git git = JGitUtil.createGitInstance(JGitProjectStatusUtil.getRepository(project), JGitProjectStatusUtil.getJGitDir(project));
				
				// A repository whose state forbids checkout stops here, before any network access.
				if (!git.getRepository().getRepositoryState().canCheckout()) {
					buildDialog(htmlOf(GHMessages.JGitCannotCheckout));
					return;
				}

				// The fetch reports connection problems through this listener rather than by
				// throwing. When it has an issue, its text goes into the message and OK is
				// disabled.
				final JGitCommandUtil.DefaultTransportListener transportListener = new JGitCommandUtil.DefaultTransportListener();
				JobStarterUtil.startFetchJob(parent, git, transportListener);

				if (transportListener.hasIssue()) {
					buildDialog(htmlOf(GHMessages.JGitNoConnection, transportListener.getIssue()));
					getOKButton().setEnabled(false);
					return;
				}

				LifeCycleManagerPlugin.addListener(listener);
				final boolean onlyTheDiff = false;
				// The checks below read the listener right after this call returns, so the
				// analysis has to be complete by then.
				JobStarterUtil.startAnalyzeJob(parent, git, onlyTheDiff);
				LifeCycleManagerPlugin.removeListener(listener);

				if (hasBeenCanceled(listener)) {
					buildDialog(htmlOf(GHMessages.JGitAnalyzeCommandResultsArePartial));
					return;
				}

				// With no remote commits to take, there is nothing to pull. Cancel is hidden, and
				// since no OK listener has been added yet, OK only closes the dialog.
				if (listener.getBehind().isEmpty()) {
					buildDialog(htmlOf(GHMessages.BannerBuilderProvider_summary, GHMessages.JGitAnalyzeNoCommitBehind));
					getCancelButton().setVisible(false);
					return;
				}

				// Local commits not yet pushed block the pull, and their count goes into the
				// message; for example, three ahead commits bind the number 3.
				if (!listener.getAhead().isEmpty()) {
					buildDialog(htmlOf(NLS.bind(GHMessages.JGitPullPendingCommitToBeFlushed, listener.getAhead().size())));
					getOKButton().setVisible(false);
					return;
				}

				/* This call is intended to identify and remove the list of resources that have conflict with previous commits.
				 * So every resource that in the remote repository has been modified and
				 * in the local workspace has been present in the initial status or has been in the local commits discarded 
				 */
				Set<String> changeIntoTheIndexThatCouldConflictWithLastCommit = listener.getDiff().getChanged();
				// The candidate set is the union of the changed, conflicting and modified paths
				// from the analysis.
				changeIntoTheIndexThatCouldConflictWithLastCommit.addAll(listener.getDiff().getConflicting());				
				changeIntoTheIndexThatCouldConflictWithLastCommit.addAll(listener.getDiff().getModified());
				
				// Collects the paths touched by the behind commits. The local changes are then
				// narrowed against those remote paths.
				final List<String> aheadResources = JGitFileUtil.getAheadResource(git, listener.getBehind());
				changeIntoTheIndexThatCouldConflictWithLastCommit = JGitFileUtil.filterByRemoteModification(git, changeIntoTheIndexThatCouldConflictWithLastCommit, aheadResources);

				
				final String gitFilterForAll = "";
				final JGitCommandUtil.JGitRenameSequenceJob jobExecuted = executeRenameSequence(parent, git, gitFilterForAll);

				// Only a cancel or an ERROR severity stops here; WARNING or INFO results carry on
				// to the pull.
				if (Status.CANCEL_STATUS.equals(jobExecuted.getResult()) || jobExecuted.getResult().getSeverity() == IStatus.ERROR) {
					buildDialog(htmlOf(GHMessages.JGitOperationHasBeenCanceled));
					getOKButton().setVisible(false);
					return;
				}

				// A locally renamed file is checked by its old path. For example, if a.txt became
				// b.txt and the remote touched a.txt, then b.txt joins the set to revert.
				final List<DiffEntry> renamedDiffEntries = jobExecuted.getDiffs();
				for (final DiffEntry diff : renamedDiffEntries) {
					/*
					 *  The list of resources that have conflict needs to be integrated with actual renamed resources.
					 *  The original names, stored in DiffEntries, are used for the validation 
					 */
					if (aheadResources.contains(diff.getOldPath())) {
						changeIntoTheIndexThatCouldConflictWithLastCommit.add(diff.getNewPath());
					}
				}

				if (!changeIntoTheIndexThatCouldConflictWithLastCommit.isEmpty()) {
					
					// The TreeSet sorts the paths for the list shown to the user, and the same
					// sorted set is handed to the pull.
					final Set<String> allTheResources = new TreeSet<>();
					allTheResources.addAll(changeIntoTheIndexThatCouldConflictWithLastCommit);
					
					buildDialogWithList(
							htmlOf(GHMessages.JGitPullCommandAllChangesWillBeReverted), 
							translateToJItems(allTheResources.stream().collect(Collectors.toList())));

					addOkListener(new GHGenericDialog.OkListener() {
						@Override
						public boolean onOk(final GHGenericDialog dialog, final List<String> errors) {
							// Once setDone has been called, a further OK only reloads the editors
							// and returns.
							if (isDone()) {
								ResourceViewerUtils.reloadOpenEditors(project);
								return true;
							}
							// The pull is queued with invokeLater, so it runs after onOk has
							// returned true. In this branch it reverts the listed paths and passes
							// withLock as true.
							final Runnable pull = () -> {
								startPullSequence(parent, project, git, allTheResources, renamedDiffEntries, true);
								((AbstractJGitDialog)dialog).setDone();
								ResourceViewerUtils.reloadOpenEditors(project);
							};
							SwingUtilities.invokeLater(pull);
							return true;
						}
					});
					return;
				}

				addOkListener(new GHGenericDialog.OkListener() {
					@Override
					public boolean onOk(final GHGenericDialog dialog, final List<String> errors) {
						if (isDone()) {
							ResourceViewerUtils.reloadOpenEditors(project);
							return true;
						}
						final Runnable pull = () -> {
							// Without conflicting local changes the pull gets an empty path set
							// and no renames, with withLock false.
							startPullSequence(parent, project, git, new HashSet<String>(), new ArrayList<DiffEntry>(), false);
							((AbstractJGitDialog)dialog).setDone();
							ResourceViewerUtils.reloadOpenEditors(project);
						};
						SwingUtilities.invokeLater(pull);
						return true;
					}
				});


				buildDialog(htmlOf(GHMessages.JGitPullCommandNoLocalChanges));
			} catch (final Throwable e) {
				// Any failure, including Errors, is logged, and its full stack trace becomes the
				// dialog text instead of propagating out of the constructor.
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
				buildDialog(htmlOf(Throwables.getStackTraceAsString(e)));
			} finally {
				JGitUtil.releaseLockIndex();
				LifeCycleManagerPlugin.removeListener(listener);
			}
		}
	}

	private IStatus startPullSequence(final Component parent, final Project project, final Git git, final Set<String> resources, final List<DiffEntry> renamedEntries, final boolean withLock) {
		// On OK the summary names the number of reverted paths, for example 4 for four paths. A
		// cancel shows nothing, and any other status shows its message as an issue. Refresh and
		// re-analysis run in every case.
		final IStatus status = JobStarterUtil.startPullJob(parent, git, project.getProjectResource().getProject(), resources, renamedEntries, withLock);
		if (!Status.OK_STATUS.equals(status)) {
			if (!Status.CANCEL_STATUS.equals(status)) {
				JGitCommandsResultsDialog.showDialog(parent, JOptionPane.INFORMATION_MESSAGE, ICON_PATH, GHMessages.JGitPullCommandAction_Name, GHMessages.JGitPullCommandDialog_Label, GHMessages.JGitPullCommandDialog_Message, new String[] { NLS.bind(GHMessages.JGitCommandHasReturnedIssues, status.getMessage()) });
			}
		} else {
			final int quantityOfResourcesReverted = resources.size();
			if (resources.isEmpty()) {
				JGitCommandsResultsDialog.showDialog(parent, JOptionPane.INFORMATION_MESSAGE, ICON_PATH, GHMessages.JGitPullCommandAction_Name, GHMessages.JGitPullCommandDialog_Label, GHMessages.JGitPullCommandDialog_Message, new String[] { GHMessages.BannerBuilderProvider_summary, GHMessages.JGitPullCommandActionExecuted });
			} else {
				JGitCommandsResultsDialog.showDialog(parent, JOptionPane.INFORMATION_MESSAGE, ICON_PATH, GHMessages.JGitPullCommandAction_Name, GHMessages.JGitPullCommandDialog_Label, GHMessages.JGitPullCommandDialog_Message, new String[] { GHMessages.BannerBuilderProvider_summary, NLS.bind(GHMessages.JGitPullCommandActionExecutedWithRevert, quantityOfResourcesReverted) });
			}
		}

		refreshResources(parent, project);
		final boolean onlyTheDiff = false;
		JobStarterUtil.startAnalyzeJob(parent, git, onlyTheDiff);

		ViewPartUtil.refreshTheTestArtifacts();
		return status;
	}

	private void refreshResources(Component parent, final Project ghProject) {
		final AtomicBoolean projectDefinitionReloaded = new AtomicBoolean(false);

		// Watches the deltas produced during the refresh. Any resource whose last segment ends in
		// .ghp reloads the project definition, and returning false skips that resource's children.
		// The AtomicBoolean lets the lambda record the reload, and its value stays visible across
		// the thread that sends the event.
		IResourceChangeListener detectProjectChange = event -> {
			try {
				event.getDelta().accept(resource -> {
					String lastSegment = resource.getFullPath().lastSegment();
					if (lastSegment != null && lastSegment.endsWith(".ghp")) {
						ghProject.reloadProjectDefinition();
						projectDefinitionReloaded.set(true);
						return false;
					}
					return true;
				});
			} catch (CoreException e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to visit changed resources", e);
			}
		};

		final IProject eclipseProject = ghProject.getProjectResource().getProject();
		eclipseProject.getWorkspace().addResourceChangeListener(detectProjectChange);
		try {
			JobStarterUtil.startRefreshJob(parent, eclipseProject);
		} finally {
			// Removed in finally, so the listener never outlives the refresh, even when the
			// refresh throws.
			eclipseProject.getWorkspace().removeResourceChangeListener(detectProjectChange);
		}

		// Only after a reload is the base environment reconciled, and the properties are saved
		// only if reconciliation returns any entries.
		if (projectDefinitionReloaded.get()) {
			if (!ghProject.getEnvironmentRegistry().reconcileBaseEnvironment().isEmpty()) {
				ProjectPropertiesAction.saveProjectProperties(parent, ghProject);
 			}
		}
	}

	private JGitCommandUtil.JGitRenameSequenceJob executeRenameSequence(final Component parent, final Git git, final String gitFilter) {
		return JobStarterUtil.executeRenameSequenceJob(parent, git, gitFilter);
	}

	@Override
	protected JComponent createBannerPannel() {
		final BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
		b.title(GHMessages.JGitPullCommandDialog_Label);
		b.text(GHMessages.JGitPullCommandDialog_Message);
		b.icon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", ICON_PATH));
		setPannel(b.build());
		return getPannel();
	}

	public static void showDialog(final Component parent, final Project project) {
		// Construction already runs every check, so setVisible just displays the outcome.
		instance = new JGitPullCheckoutCommandsResultsDialog(parent, project);
		instance.setVisible(true);
	}

}
