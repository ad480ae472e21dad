/*
 * Builds a modal commit dialog whose content is decided by a chain of repository checks run while
 * the dialog is being built. The constructor calls initUI, which does several things in order: it
 * checks for unsaved editors, acquires a lock, and fetches to test the remote. It then runs an
 * analyze job whose results arrive through a listener. It stops at the first blocking case
 * (behind, ahead, conflicts or a non-empty index) and shows only a message for it. Otherwise it
 * shows a sorted checkbox-style list of changed paths and a commit message field, and the OK
 * listener hands the selected files and deletions to a commit job. The commitMessage field is
 * shared by the layout builder, the OK enable rules and the OK listener.
 */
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
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.google.common.base.Throwables;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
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
import javax.swing.JButton;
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

public final class GITDialog extends AbstractJGitDialog {

    /**
     * Icon resource used for the window icon, the banner and the commit error dialog.
     */
    public static final String ICON_PATH = "com/talnoro/ghTester/images/gitup.png";
    /**
     * Paths chosen by the end user; they narrow the unsaved-editor check and the commit list only
     * when executeGlobalAction is false.
     */
    private final Set<String> resources;
    /**
     * When true, every project change is offered and the unsaved-editor check receives null
     * instead of the selection.
     */
    private boolean executeGlobalAction = true;
    
    /**
     * A single field instance, placed by buildDialogWithListAndMessage, read by both OK enable
     * rules and passed to the commit job.
     */
    private final JTextField commitMessage = new JTextField();

    /**
     * Blocks while the modal dialog is visible, then disposes it and returns wasCancelled, so true
     * means the user cancelled rather than that a commit succeeded.
     */
    public static boolean showDialog(final Component parent, final Project project, final Set<String> resources, boolean globalAction) {
        GITDialog dlg = new GITDialog(parent, project, resources, globalAction);
        dlg.setVisible(true);
        dlg.dispose();
        return dlg.wasCancelled();
    }

    public GITDialog(final Component parent, final Project project, final Set<String> resources, boolean global) {
        super(SwingUtilities.getWindowAncestor(parent), GHMessages.GITDialogAction_Name, OK_CANCEL, true);
        this.resources = resources;
        this.executeGlobalAction = global;
        // initUI fills the content pane first; the banner is then added at NORTH, and
        // createBannerPannel keeps it via setPannel so the OK listener can later use it as the
        // commit job's parent.
        initUI(parent, project);
        add(createBannerPannel(), BorderLayout.NORTH);
        setMinimumSize(new Dimension(800, 400));
        setLocationRelativeTo(parent);
    }

    private void initUI(final Component parent, final Project project) {
        ImageIcon icon = GeneralGUIUtils.getIcon("com.talnoro.ghTester", ICON_PATH);
        if (icon != null) {
            setIconImage(icon.getImage());
        }

        // A global action passes null instead of the selection; if the check reports unsaved
        // editors, only a message is shown and OK is hidden.
        if (needToSaveEditors(executeGlobalAction? null : resources)) {
            buildDialog(htmlOf(GHMessages.JGitModifiedFilesEditorLabel));
            getOKButton().setVisible(false);
        } else {
            // Carries the analyze job's results (diff, ahead and behind commits, remote
            // existence); it is registered only around startAnalyzeJob and removed again in
            // finally in case that job throws.
            final LifeCycleManagerPlugin.DefaultIJGitUpdateListener listener = new LifeCycleManagerPlugin.DefaultIJGitUpdateListener() {
                @Override
                public boolean isSynchronous() {
                    return true;
                }
            };
            // The finally block releases the index lock on every exit from this try, including the
            // early returns for cancel, no connection and each blocking case.
            try {
                IStatus result = JobStarterUtil.startLockAquisitionJob(parent);
                if (Status.CANCEL_STATUS.equals(result)) {
                    buildDialog(htmlOf(GHMessages.JGitOperationHasBeenCanceled));
                    getOKButton().setVisible(false);
                    return;
                }

                final Git git = JGitUtil.createGitInstance(JGitProjectStatusUtil.getRepository(project), JGitProjectStatusUtil.getJGitDir(project));

                // is remote accessible?
                JGitCommandUtil.DefaultTransportListener transportListener = new JGitCommandUtil.DefaultTransportListener();
                // The fetch result serves as a connectivity check: a reported issue disables OK
                // instead of hiding it and shows the issue text.
                JobStarterUtil.startFetchJob(parent, git, transportListener);
                if (transportListener.hasIssue()) {
                    buildDialog(htmlOf(GHMessages.JGitNoConnection, transportListener.getIssue()));
                    getOKButton().setEnabled(false);
                    return;
                }

                // at this point we have the indexDiff and the commits lists
                LifeCycleManagerPlugin.addListener(listener);
                JobStarterUtil.startAnalyzeJob(parent, git, false);
                LifeCycleManagerPlugin.removeListener(listener);

                // A cancelled analysis leaves the listener data partial, so no commit list is
                // built from it.
                if (hasBeenCanceled(listener)) {
                    buildDialog(htmlOf(GHMessages.JGitAnalyzeCommandResultsArePartial));
                    return;
                }

                // are we in behind status?
                if (!listener.getBehind().isEmpty()) {
                    // yes we are behind

                    // 1) check if the resources would be reverted
                    Set<String> filesThatWouldBeRevertedByUpdateProject = getFilesInvolved(git, listener.getBehind(), listener.getDiff(), project);

                    // Behind with no local change at risk: the user is only told how many commits
                    // are missing, e.g. 3 behind commits bind 3 into the message.
                    if (filesThatWouldBeRevertedByUpdateProject.isEmpty()) {
                        // local still unchanged
                        buildDialog(htmlOf(NLS.bind(GHMessages.JGitCommitCommandActionLocalCopyOutdated, listener.getBehind().size())));
                        getOKButton().setVisible(false);
                        return;
                    }
                    // inform the end-user and ask the they want to PULL then start another commit process.
                    buildDialogWithList(htmlOf(NLS.bind(GHMessages.JGitCommitCommandActionLocalCopyOutdated, listener.getBehind().size())), translateToJItems(filesThatWouldBeRevertedByUpdateProject), htmlOf(GHMessages.JGitPullCommandAllChangesWillBeReverted));
                    // In both behind cases OK is hidden, so no commit can start from this dialog.
                    getOKButton().setVisible(false);
                    return;
                }

                // are we ahead
                if (listener.remoteExists() && !listener.getAhead().isEmpty()) {
                    // Reached only when not behind; a remote with unpushed local commits also
                    // blocks the commit.
                    buildDialog(htmlOf(NLS.bind(GHMessages.JGitCommitCommandActionLocalCopyAlreadyAhead, listener.getBehind().size())));
                    getOKButton().setVisible(false);
                    return;
                }

                // at this point, the index should be cleared
                updateGitTags(listener.getDiff());

                // NORMAL COMMIT scenario
                // 1 collect all the modified resources
                Set<String> changesToCommitFromEndUserSelection = this.resources;

                // changesToCommit gathers working-tree changes only: modified, missing (deleted)
                // and untracked paths, before any project or selection filter.
                Set<String> filteredChangesToCommit = new HashSet<>();
                Set<String> changesToCommit = new HashSet<>();
                changesToCommit.addAll(listener.getDiff().getModified());
                changesToCommit.addAll(listener.getDiff().getMissing());
                changesToCommit.addAll(listener.getDiff().getUntracked());

                // Conflicts, and below them a non-empty index, each end the flow with a list of
                // the offending paths; OK stays visible, but this method registers no OK listener
                // in these cases.
                if (!listener.getDiff().getConflicting().isEmpty()) {
                    buildDialogWithList(htmlOf(GHMessages.JGitCommitCommandActionConflictingFiles), translateToJItems(listener.getDiff().getConflicting()));
                    return;
                }

                // the staging area must be empty before committing
                List<String> itemsInIndex = new ArrayList<>();
                itemsInIndex.addAll(listener.getDiff().getAdded());
                itemsInIndex.addAll(listener.getDiff().getRemoved());
                itemsInIndex.addAll(listener.getDiff().getChanged());
                // Missing paths are kept in their own set so that their selected subset can be
                // sent to the commit job as deletions.
                Set<String> deletedLocally = listener.getDiff().getMissing();
                if (!itemsInIndex.isEmpty()) {
                    buildDialogWithList(htmlOf(GHMessages.JGitCommitCommandActionStagingAreadNotClear), translateToJItems(itemsInIndex));
                    return;
                }

                // restrict the changes to the project context; for a non-global action,
                // keep only those that are also part of the end-user selection
                changesToCommit = filterByProject(project, changesToCommit);
                // Global: every project change. Otherwise filterByCommonResources receives the
                // user selection, the project changes and the project-filtered deletions as a
                // third argument.
                if(executeGlobalAction) {	
               	 	filteredChangesToCommit = changesToCommit;
                } else {  
                	// here i have to consider the deleted files that are missing !
                	filteredChangesToCommit = filterByCommonResources(changesToCommitFromEndUserSelection, changesToCommit, filterByProject(project, deletedLocally));
                }
                
                // sort changes list
                final Set<String> target = new TreeSet<>(filteredChangesToCommit);

                // TreeSet orders paths by natural String order, e.g. {"src/b", "doc/a"} is listed
                // as doc/a, src/b; an empty target shows only an empty-list message with Cancel
                // hidden.
                if (!target.isEmpty()) {
                    JList<String> listToDisplay = translateToJItems(target.stream().collect(Collectors.toList()));
                    listToDisplay.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                    int end = listToDisplay.getModel().getSize() - 1;

                    // always select all elements
                    MultiSelectSingleListSelectionModel model = new MultiSelectSingleListSelectionModel();
                    // The custom model must be installed before setSelectionInterval, because
                    // setSelectionModel replaces the model and would drop an earlier selection.
                    listToDisplay.setSelectionModel(model);
                    listToDisplay.setCellRenderer(new CheckboxListStringCellRenderer());

                    // add a pop-up menu
                    listToDisplay.setComponentPopupMenu(addSelectUnselectPopup(listToDisplay, model));
                    // end is -1 for an empty model, which the guard skips; here target is
                    // non-empty, so every row starts selected.
                    if (end >= 0) {
                        listToDisplay.setSelectionInterval(0, end);
                    }

                    buildDialogWithListAndMessage(GHMessages.GITDialog_InnerMessage, listToDisplay, createSelectUnselectToolBar(listToDisplay, model));

                    // a non-empty selection needs a commit message before the OK button is enabled
                    listToDisplay.addListSelectionListener(e -> getOKButton().setEnabled(listToDisplay.isSelectionEmpty() || (!listToDisplay.isSelectionEmpty()
                        && !commitMessage.getText().trim().isEmpty())));

                    // The list listener and this document listener apply the same rule: OK is
                    // enabled when nothing is selected, or when rows are selected and the trimmed
                    // message is non-empty; e.g. 2 selected rows with a message of only spaces
                    // keep OK disabled.
                    commitMessage.getDocument().addDocumentListener(new DocumentListener() {
                        @Override
                        public void insertUpdate(DocumentEvent e) {
                            enableOrDisableOKButton();
                        }

                        @Override
                        public void removeUpdate(DocumentEvent e) {
                            enableOrDisableOKButton();
                        }

                        @Override
                        public void changedUpdate(DocumentEvent e) {
                            enableOrDisableOKButton();
                        }

                        private void enableOrDisableOKButton() {
                            getOKButton().setEnabled(listToDisplay.isSelectionEmpty() || (!commitMessage.getText().trim().isEmpty() && !listToDisplay.isSelectionEmpty()));
                        }
                    });
                    // With an empty selection OK just closes. isDone prevents a second commit;
                    // filterTargetByList narrows target and deletedLocally against the list,
                    // giving files to commit and files to delete, and the banner panel is the
                    // job's parent.
                    addOkListener((dialog, errors) -> {
                        if (!isDone() && !listToDisplay.isSelectionEmpty()) {
                            // retrieve files that needs to be commited
                            startCommitSequence(getPannel(), project, git, true,
                            		filterTargetByList(target, listToDisplay),
                            		filterTargetByList(deletedLocally, listToDisplay),
                            		commitMessage.getText());
                            ((AbstractJGitDialog) dialog).setDone();
                            return true;
                        }
                        return true;
                    });
                    commitMessage.requestFocusInWindow();
                    // The full selection was set before the selection listener existed, so OK is
                    // disabled explicitly until a message is typed.
                    getOKButton().setEnabled(false);
                } else {
                    buildDialog(htmlOf(GHMessages.JGitCommitCommandActionEmptyList));
                    getCancelButton().setVisible(false);
                }
            } catch (Throwable e) {
                // Any failure, including Errors, is logged and its full stack trace becomes the
                // dialog text.
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getMessage(), e);
                buildDialog(htmlOf(Throwables.getStackTraceAsString(e)));
                return;
            } finally {
                JGitUtil.releaseLockIndex();
                LifeCycleManagerPlugin.removeListener(listener);
            }
        }
    }

    /**
     * Given the listener's behind commits, collects local changes that those commits could
     * overwrite. It starts from the diff's changed, conflicting and modified paths. If there are
     * any, it narrows the set with filterByRemoteModification against the commits' resources and
     * adds the new paths of renames whose old path is among those resources. Any exception is
     * logged and the set built so far is returned.
     */
    private Set<String> getFilesInvolved(final Git git, List<RevCommit> ahead, IndexDiff diff, Project project) {
        Set<String> changeIntoTheIndexThatCouldConflictWithLastCommit = diff.getChanged();
        changeIntoTheIndexThatCouldConflictWithLastCommit.addAll(diff.getConflicting());
        changeIntoTheIndexThatCouldConflictWithLastCommit.addAll(diff.getModified());

        try {
            if (!changeIntoTheIndexThatCouldConflictWithLastCommit.isEmpty()) {

                // 0) extract from the ahead resources to the changes between HEAD and the remote branch
                //    retrieve the list of resource that would be overwritten by one of the ahead resource 
                List<String> aheadResources = JGitFileUtil.getAheadResource(git, ahead);
                changeIntoTheIndexThatCouldConflictWithLastCommit = JGitFileUtil.filterByRemoteModification(git, changeIntoTheIndexThatCouldConflictWithLastCommit, aheadResources);
                changeIntoTheIndexThatCouldConflictWithLastCommit.addAll(JGitActionWithMultipleSelection.extractNewPathForResourcesRenamedUsingAhead(aheadResources, new ArrayList<String>(changeIntoTheIndexThatCouldConflictWithLastCommit), project));
            }
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getMessage(), e);
        }

        return changeIntoTheIndexThatCouldConflictWithLastCommit;
    }

    /**
     * Builds the title banner and stores it via setPannel; getPannel later supplies the commit
     * job's parent component.
     */
    protected JComponent createBannerPannel() {
        BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
        b.title(GHMessages.GITDialog_Label);
        b.text(GHMessages.GITDialog_Message);
        b.icon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", ICON_PATH));
        setPannel(b.build());
        return getPannel();
    }

    /**
     * Puts the list in a titled scroll pane with the commit message row below it. The TableLayout
     * has 5-pixel gaps around a preferred-width label column and a fill column. The label sits at
     * column 1, row 1 and the field at column 3, row 1, leaving the second fill row empty.
     */
    protected final void buildDialogWithListAndMessage(final String text, final JList<String> list) {
        JPanel mainPanel = new JPanel(new BorderLayout());

        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.setBorder(SwingFactory.createTitledBorder(text));
        listPanel.add(new JScrollPane(list));
        mainPanel.add(listPanel, BorderLayout.CENTER);

        Container panel = new JPanel();
        panel.setLayout(new TableLayout(new double[][] {
            { 5, TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.FILL, 5 },
            { 5, TableLayoutConstants.FILL, 5, TableLayoutConstants.FILL, 5 } }));
        panel.add(new JLabel(GHMessages.JGitCommitCommandActionCommitMessage), "1, 1");
        panel.add(commitMessage, "3, 1");
        mainPanel.add(panel, BorderLayout.PAGE_END);

        getRootPane().getContentPane().add(mainPanel);
        pack();
    }

    /**
     * Same layout as the two-argument overload, plus the toolbar above the list; this is the
     * overload initUI uses.
     */
    protected final void buildDialogWithListAndMessage(final String text, final JList<String> list, JToolBar toolbar) {
        JPanel mainPanel = new JPanel(new BorderLayout());

        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.setBorder(SwingFactory.createTitledBorder(text));
        listPanel.add(new JScrollPane(list));

        mainPanel.add(toolbar, BorderLayout.NORTH);
        mainPanel.add(listPanel, BorderLayout.CENTER);

        Container panel = new JPanel();
        panel.setLayout(new TableLayout(new double[][] {
            { 5, TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.FILL, 5 },
            { 5, TableLayoutConstants.FILL, 5, TableLayoutConstants.FILL, 5 } }));

        panel.add(new JLabel(GHMessages.JGitCommitCommandActionCommitMessage), "1, 1");
        panel.add(commitMessage, "3, 1");

        mainPanel.add(panel, BorderLayout.PAGE_END);

        getRootPane().getContentPane().add(mainPanel);
        pack();
    }

    /**
     * A null message is sent as an empty string. OK and CANCEL statuses end silently; any other
     * status is shown in a close-only results dialog with the status message bound into the issue
     * text.
     */
    private void startCommitSequence(Component parent, final Project project, final Git git, boolean withLock, final Set<String> resources, final Set<String> resourcesToDel, String commitMessage) {
        IStatus status = JobStarterUtil.startCommitJob(parent, git, null, resources, resourcesToDel, withLock, commitMessage != null ? commitMessage : "");
        if (Status.OK_STATUS.equals(status) || Status.CANCEL_STATUS.equals(status)) {
            return;
        }
        // output errors
        JGitCommandsResultsDialog.showDialog(parent, CLOSE_ONLY, GITDialog.ICON_PATH, GHMessages.JGitCommitCommandAction_Name, GHMessages.JGitCommitCommandDialog_Label, GHMessages.JGitCommitCommandDialog_Message, new String[] { NLS.bind(GHMessages.JGitCommandHasReturnedIssues, status.getMessage()) });
    }

    /**
     * Every access resets the button text to GITDialog_Button.
     */
    @Override
    public JButton getOKButton() {
        JButton btn = super.getOKButton();
        btn.setText(GHMessages.GITDialog_Button);
        return btn;
    }
}
