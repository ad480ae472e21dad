package com.talnoro.ghTester.gui.scm;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.scm.JGitCommandUtil;
import com.talnoro.ghTester.utils.scm.JGitFileUtil;
import com.talnoro.ghTester.utils.scm.JGitProjectStatusUtil;
import com.talnoro.ghTester.utils.scm.JGitUtil;
import com.talnoro.ghTester.utils.scm.LifeCycleManagerPlugin;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.google.common.base.Throwables;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.osgi.util.NLS;

/**
 * Commit dialog that, while being built, locks the index, fetches, analyses the repository, then
 * shows either the files to commit or a message saying why committing is blocked. The blocking
 * cases are unsaved editors, cancellation, no connection, being behind or ahead, conflicts, or a
 * non-empty staging area. In every blocking case the OK button is hidden or the list is
 * informational only.
 */
public final class JGitCommitCommandsResultsDialog extends AbstractJGitDialog {

    /**
     * Shared by the window icon, the banner and the error dialog raised after a failed commit job.
     */
    public static final String ICON_PATH = "com/talnoro/ghTester/images/gitup.png";

    /**
     * Set if all resources should returned by system ChangeManager is processed
     * See {@link #resources}
     */
    private boolean executeGlobalAction = true;

    /**
     * Set to null if the system should process all resources. Otherwise it
     * could a Set of pathes to operate with. You can see this Set as a filter
     * of files
     */
    private final Set<String> resources;

    /**
     * The UI input that store the commit message typed by user
     */
    private final JTextField commitMessage;

    /**
     * Opens this {@link JGitCommitCommandsResultsDialog} dialog
     *
     * @param parent The parent {@link Component}
     * @param project The project to operate with
     * @param resources The resources
     * @param global Whether it should push everything
     */
    public static void showDialog(final Component parent, final Project project, final Set<String> resources, final boolean global) {
        // The constructor runs the lock, fetch and analysis jobs itself, so this call blocks the
        // calling thread until they finish. Callers start it from their own thread.
        final JGitCommitCommandsResultsDialog instance = new JGitCommitCommandsResultsDialog(parent, project, resources, global);
        instance.setVisible(true);
    }

    /**
     * Creates a new {@link JGitCommitCommandsResultsDialog}
     *
     * @param parent The parent {@link Component}
     * @param project The project
     * @param resources The resources concerned
     * @param global Whether it should push everything
     */
    public JGitCommitCommandsResultsDialog(final Component parent, final Project project, final Set<String> resources, final boolean global) {
        super(SwingUtilities.getWindowAncestor(parent), GHMessages.JGitCommitCommandAction_Name, OK_CANCEL, true);
        // Must exist before initUI, because the layout and the document listener built there both
        // use this field.
        this.commitMessage = new JTextField();
        this.resources = resources;
        // When true, resources is ignored, so it may be null. The editor check gets null and no
        // selection filter is applied.
        this.executeGlobalAction = global;
        // Initialise the UI, ask the system for data
        initUI(parent, project);
        // Add banner on top of the dialog
        add(createBannerPannel(), BorderLayout.NORTH);
        // Define minimum size
        setMinimumSize(new Dimension(800, 400));
        // Position relative to parent
        setLocationRelativeTo(parent);

    }

    /**
     * Initialize this dialog UI
     *
     * @param parent The parent {@link Component}
     * @param project The project which contain the resource to commit
     */
    private void initUI(final Component parent, Project project) {
        // Override icon
        ImageIcon icon = GeneralGUIUtils.getIcon("com.talnoro.ghTester", ICON_PATH);
        // getIcon may return null; the default window icon is then kept.
        if (icon != null) {
            setIconImage(icon.getImage());
        }
        // Check if there is any editor modified
        if (needToSaveEditors(executeGlobalAction ? null : resources)) {
            // Some editors hold unsaved modifications
            buildDialog(htmlOf(GHMessages.JGitModifiedFilesEditorLabel));
            // User has to save its modification before commiting
            getOKButton().setVisible(false);
        } else {
            // Collects the analysis results (behind, ahead, diff) read below. It is declared
            // outside the try so the finally block can always unregister it.
            final LifeCycleManagerPlugin.DefaultIJGitUpdateListener listener = new LifeCycleManagerPlugin.DefaultIJGitUpdateListener() {
                @Override
                public boolean isSynchronous() {
                    return true;
                }
            };

            // The finally block releases the index lock and removes the listener on every exit,
            // including each early return and any exception.
            try {
                // Acquire a lock on the index
                final IStatus result = JobStarterUtil.startLockAquisitionJob(parent);
                // Canceled by user ?
                if (Status.CANCEL_STATUS.equals(result)) {
                    // Operation has been cancelled by user
                    buildDialog(htmlOf(GHMessages.JGitOperationHasBeenCanceled));
                    // Hiding OK leaves Cancel as the only way to close the dialog.
                    getOKButton().setVisible(false);
                    return;
                }
                // Acquire GIT service
                final Git git = JGitUtil.createGitInstance(JGitProjectStatusUtil.getRepository(project), JGitProjectStatusUtil.getJGitDir(project));
                // Check connectivity
                final JGitCommandUtil.DefaultTransportListener transportListener = new JGitCommandUtil.DefaultTransportListener();
                // Fetch runs before the analysis so the behind and ahead lists reflect the remote.
                // A transport issue stops here and the reason is shown.
                JobStarterUtil.startFetchJob(parent, git, transportListener);
                if (transportListener.hasIssue()) {
                    buildDialog(htmlOf(GHMessages.JGitNoConnection, transportListener.getIssue()));
                    return;
                }
                // Process analysis
                LifeCycleManagerPlugin.addListener(listener);
                // The listener is registered only around the analysis job. If the job throws, the
                // finally block removes it instead of the next line.
                JobStarterUtil.startAnalyzeJob(parent, git, false);
                LifeCycleManagerPlugin.removeListener(listener);
                // Attempt to detect possible cancellation
                if (hasBeenCanceled(listener)) {
                    // Analysis has been cancelled, results are partial
                    buildDialog(htmlOf(GHMessages.JGitAnalyzeCommandResultsArePartial));
                    // Partial results are never offered for commit.
                    return;
                }
                // Can push?
                if (!listener.getBehind().isEmpty()) {
                    // If local copy is outdated, GIT will not allow to do a push unless a pull is done before
                    // If conflict, the pull won't execute as if there are conflicting files having been changed locally (in the index) the executor will increase a conflict and abort before undoing anything
                    final Set<String> filesThatWouldBeRevertedByUpdateProject = getFilesInvolved(git, listener.getBehind(), listener.getDiff(), project);
                    // An empty set means a pull would overwrite no local change, so only the
                    // outdated message is shown. Otherwise the affected files are listed with a
                    // warning that they would be reverted. OK is hidden in both cases.
                    if (filesThatWouldBeRevertedByUpdateProject.isEmpty()) {
                        // User has to PULL before being able to COMMIT & PUSH
                        buildDialog(htmlOf(NLS.bind(GHMessages.JGitCommitCommandActionLocalCopyOutdated, listener.getBehind().size())));
                        // Making sure button CANCEL will be visible
                        getOKButton().setVisible(false);
                    } else {
                        // User has to PULL before being able to COMMIT & PUSH
                        buildDialogWithList(htmlOf(NLS.bind(GHMessages.JGitCommitCommandActionLocalCopyOutdated, listener.getBehind().size())), translateToJItems(filesThatWouldBeRevertedByUpdateProject), htmlOf(GHMessages.JGitPullCommandAllChangesWillBeReverted));
                        // Making sure button OK won't be visible as we will not allow to commit & avoid loss
                        getOKButton().setVisible(false);
                    }
                } else // If a remote is available, must check if there is nothing to commit
                if (listener.remoteExists() && !listener.getAhead().isEmpty()) {
                    // User has to PUSH pending commits before being able to COMMIT again
                    buildDialog(htmlOf(NLS.bind(GHMessages.JGitCommitCommandActionLocalCopyAlreadyAhead, listener.getBehind().size())));
                    // Making sure button OK won't be visible as we will force the user to push
                    getOKButton().setVisible(false);
                } else {
                    // Tag based on diff
                    updateGitTags(listener.getDiff());
                    // Prepare list of project components to list
                    final Set<String> changesToCommitFromEndUserSelection = resources;
                    // Changes to commit once filtered
                    Set<String> filesToExclude = new HashSet<>();
                    // List of files to commit
                    Set<String> changesToCommit = new HashSet<>();
                    // Add troubled files
                    changesToCommit.addAll(listener.getDiff().getModified());
                    // Missing files are included so local deletions are offered. Untracked files
                    // are included so new files are offered.
                    changesToCommit.addAll(listener.getDiff().getMissing());
                    changesToCommit.addAll(listener.getDiff().getUntracked());
                    // Conflicts block the commit; the list is shown for information and nothing is
                    // committed.
                    if (!listener.getDiff().getConflicting().isEmpty()) {
                        // A conflict have been detected, cannot push
                        buildDialogWithList(htmlOf(GHMessages.JGitCommitCommandActionConflictingFiles), translateToJItems(listener.getDiff().getConflicting()));
                        return;
                    }
                    // Check staging area
                    List<String> itemsInIndex = new ArrayList<>();
                    // Add items from the index
                    itemsInIndex.addAll(listener.getDiff().getAdded());
                    // Added, removed and changed entries are already staged. The commit here
                    // starts from working-tree changes, so any staged entry blocks it until the
                    // index is cleared.
                    itemsInIndex.addAll(listener.getDiff().getRemoved());
                    itemsInIndex.addAll(listener.getDiff().getChanged());
                    // Kept apart from the other changes so deletions go to the commit job as
                    // resources to delete, after the same user selection filter.
                    final Set<String> deletedLocally = listener.getDiff().getMissing();
                    if (!itemsInIndex.isEmpty()) {
                        // A file have been added without user notice or something like that
                        buildDialogWithList(htmlOf(GHMessages.JGitCommitCommandActionStagingAreadNotClear), translateToJItems(itemsInIndex));
                        return;
                    }
                    // Keep only the changes belonging to the project
                    changesToCommit = filterByProject(project, changesToCommit);
                    // Is it a global action?
                    if (executeGlobalAction) {
                        // no filter
                        filesToExclude = changesToCommit;
                    } else {
                        // compute modified resourcesArray set
                        filesToExclude = filterByCommonResources(changesToCommitFromEndUserSelection, changesToCommit, filterByProject(project, deletedLocally));
                    }
                    // Convert list into a target
                    final Set<String> target = new TreeSet<>(filesToExclude);
                    // Is the list to push empty?
                    if (!target.isEmpty()) {
                        // Convert the target into a SWING list
                        final JList<String> listToDisplay = translateToJItems(target.stream().collect(Collectors.toList()));
                        // Allow multiple selection
                        listToDisplay.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                        // By default, select all elements
                        final int end = listToDisplay.getModel().getSize() - 1;
                        // Prepare a selection model
                        final MultiSelectSingleListSelectionModel model = new MultiSelectSingleListSelectionModel();
                        // Assign selection model
                        listToDisplay.setSelectionModel(model);
                        // Assign a checkbox renderer
                        listToDisplay.setCellRenderer(new CheckboxListStringCellRenderer());
                        // Allow to do some right click!
                        listToDisplay.setComponentPopupMenu(addSelectUnselectPopup(listToDisplay, model));
                        // Default: compare all files
                        if (end >= 0) {
                            // end is the last index, for example 2 for three files. The guard
                            // skips the selection when the model is empty, where end would be -1.
                            listToDisplay.setSelectionInterval(0, end);
                        }
                        // Build GUI that will render the list
                        buildDialogWithListAndMessage(GHMessages.JGitCommitCommandDialog_InnerMessage, listToDisplay, createSelectUnselectToolBar(listToDisplay, model));
                        // Need to button ok
                        commitMessage.getDocument().addDocumentListener(new DocumentListener() {
                            // Each edit of the message text re-evaluates the OK button.
                            @Override
                            public void insertUpdate(final DocumentEvent e) {
                                enableOrDisableOKButton();
                            }

                            @Override
                            public void removeUpdate(final DocumentEvent e) {
                                enableOrDisableOKButton();
                            }

                            @Override
                            public void changedUpdate(final DocumentEvent e) {
                                enableOrDisableOKButton();
                            }

                            private void enableOrDisableOKButton() {
                                // OK is enabled only when the trimmed message is non-empty and at
                                // least one file is selected.
                                getOKButton().setEnabled(!commitMessage.getText().trim().isEmpty() && !listToDisplay.isSelectionEmpty());
                            }
                        });
                        // Prepare a code to execute once the OK button is clicked
                        addOkListener(new GHGenericDialog.OkListener() {
                            // isDone() stops a second commit from starting if OK fires again after
                            // the first run.
                            @Override
                            public boolean onOk(final GHGenericDialog dialog, final List<String> errors) {
                                // Already done?
                                if (isDone()) {
                                    // The Runnable below uses invokeLater, so the commit runs
                                    // after onOk returns and the dialog closes. Both the file set
                                    // and the deletion set are narrowed to the entries still
                                    // selected in the list.
                                    return true;
                                }
                                // Prepare code to push
                                final Runnable pull = () -> {
                                    // Push to remote
                                    startCommitSequence(parent, project, git, true, filterTargetByList(target, listToDisplay), filterTargetByList(deletedLocally, listToDisplay), commitMessage.getText());
                                    // Mark process as done
                                    ((AbstractJGitDialog) dialog).setDone();
                                };
                                // Execute code in swing threat
                                SwingUtilities.invokeLater(pull);
                                // Return true to close dialog
                                return true;
                            }
                        });
                        // Cosmetic
                        commitMessage.requestFocusInWindow();
                        // Assign text area to message
                        getOKButton().setEnabled(false);
                    } else {
                        // There is not really something to push very often User want to push local changes that are already pushed
                        buildDialog(htmlOf(GHMessages.JGitCommitCommandActionEmptyList));
                        // Hide cancel button, INFO only message
                        getCancelButton().setVisible(false);
                    }
                }

            } catch (Throwable e) {
                // Log stacktrace
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
                // An error occurred!
                buildDialog(htmlOf(Throwables.getStackTraceAsString(e)));
            } finally {
                // Release the index
                JGitUtil.releaseLockIndex();
                // Unregister listener
                LifeCycleManagerPlugin.removeListener(listener);
            }
        }
    }

    /**
     * This method assumes that there is something ahead that can be pulled to local copy
     *
     * @param git The GIT object used to communicate with the GIT repository
     * @param ahead The list of commits that can be pulled from the remote
     * repository
     * @param diff The diff object that holds files modified locally
     * @param project The project we are currently working on
     * @return The files that would be reverted if a pull would be
     * executed
     */
    private Set<String> getFilesInvolved(final Git git, final List<RevCommit> ahead, final IndexDiff diff, final Project project) {
        // Prepare
        Set<String> changeIntoTheIndexThatCouldConflictWithLastCommit = diff.getChanged();
        // Add
        changeIntoTheIndexThatCouldConflictWithLastCommit.addAll(diff.getConflicting());
        changeIntoTheIndexThatCouldConflictWithLastCommit.addAll(diff.getModified());
        // filter for conflict only
        try {
            // Left side
            if (!changeIntoTheIndexThatCouldConflictWithLastCommit.isEmpty()) {
                // Right side
                final List<String> aheadResources = JGitFileUtil.getAheadResource(git, ahead);
                // Filter using AHEAD
                changeIntoTheIndexThatCouldConflictWithLastCommit = JGitFileUtil.filterByRemoteModification(git, changeIntoTheIndexThatCouldConflictWithLastCommit, aheadResources);
                // Check for rename
                changeIntoTheIndexThatCouldConflictWithLastCommit.addAll(JGitActionWithMultipleSelection.extractNewPathForResourcesRenamedUsingAhead(aheadResources, new ArrayList<>(changeIntoTheIndexThatCouldConflictWithLastCommit), project));
            }
        } catch (final Exception e) {
            // Log stacktrace
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
        }
        // Return collection
        return changeIntoTheIndexThatCouldConflictWithLastCommit;
    }

    /**
     * The built banner is stored through setPannel and the stored instance is returned.
     */
    protected JComponent createBannerPannel() {
        BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
        builder.title(GHMessages.JGitCommitCommandDialog_Label);
        builder.text(GHMessages.JGitCommitCommandDialog_Message);
        builder.icon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", ICON_PATH));
        setPannel(builder.build());
        return getPannel();
    }

    /**
     * Same layout as the toolbar variant below, minus the toolbar.
     */
    protected final void buildDialogWithListAndMessage(final String text, final JList<String> list) {
        final JPanel mainPanel = new JPanel(new BorderLayout());
        final JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.setBorder(SwingFactory.createTitledBorder(text));
        listPanel.add(new JScrollPane(list));
        mainPanel.add(listPanel, BorderLayout.CENTER);
        JPanel panel = new JPanel();
        // TableLayout sizes: 5 px gaps, PREFERRED for the label column, FILL for the
        // text field column. Cells "1,1" and "3,1" are column,row indexes into these arrays.
        panel.setLayout(new TableLayout(new double[][]{{5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5}, {5, TableLayout.FILL, 5, TableLayout.FILL, 5}}));
        panel.add(new JLabel(GHMessages.JGitCommitCommandActionCommitMessage), "1,1");
        panel.add(commitMessage, "3,1");
        mainPanel.add(panel, BorderLayout.PAGE_END);
        getRootPane().getContentPane().add(mainPanel);
        // Pack for best size
        pack();
    }

    /**
     * The toolbar sits above the list, and the commit message row sits below it.
     */
    protected final void buildDialogWithListAndMessage(final String text, final JList<String> list, final JToolBar toolbar) {
        final JPanel mainPanel = new JPanel(new BorderLayout());
        final JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.setBorder(SwingFactory.createTitledBorder(text));
        listPanel.add(new JScrollPane(list));
        mainPanel.add(toolbar, BorderLayout.NORTH);
        mainPanel.add(listPanel, BorderLayout.CENTER);
        JPanel panel = new JPanel();
        panel.setLayout(new TableLayout(new double[][]{{5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5}, {5, TableLayout.FILL, 5, TableLayout.FILL, 5}}));
        panel.add(new JLabel(GHMessages.JGitCommitCommandActionCommitMessage), "1,1");
        panel.add(commitMessage, "3,1");
        mainPanel.add(panel, BorderLayout.PAGE_END);
        getRootPane().getContentPane().add(mainPanel);
        // Pack for best size
        pack();
    }

    /**
     * Starts the commit job
     *
     * @param parent The parent {@link Component}
     * @param project The project
     * @param git The GIT object
     * @param withLock Flag to say if a lock should be used or not
     * @param resources The set of resources to commit
     * @param resourcesToDel The resources to delete from remote repository
     * @param commitMessage The commit message
     */
    private void startCommitSequence(final Component parent, final Project project, final Git git, final boolean withLock, final Set<String> resources, final Set<String> resourcesToDel, final String commitMessage) {
        // Run the job
        final IStatus status = JobStarterUtil.startCommitJob(parent, git, null, resources, resourcesToDel, withLock, commitMessage != null ? commitMessage : "");
        // Check status
        if (!Status.OK_STATUS.equals(status) && !Status.CANCEL_STATUS.equals(status)) {
            // Report the issue
            JGitCommandsResultsDialog.showDialog(parent, CLOSE_ONLY, ICON_PATH, GHMessages.JGitCommitCommandAction_Name, GHMessages.JGitCommitCommandDialog_Label, GHMessages.JGitCommitCommandDialog_Message, new String[] { NLS.bind(GHMessages.JGitCommandHasReturnedIssues, status.getMessage()) });
        }
    }
}
