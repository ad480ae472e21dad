/*
 * Modal-style dialog that finds the files a checkout would revert, lets the user pick them, and
 * runs the checkout. All the analysis happens in the constructor: if editors need saving it only
 * shows a message. Otherwise it takes a lock, runs an index analysis whose result a listener
 * captures, and gathers modified, missing and removed paths within the project. For non-global
 * requests it narrows these to the user's resources. The sorted paths appear as a preselected
 * checkbox list, and OK reverts the checked entries, then refreshes and re-analyses. The lock
 * release and listener removal sit in a finally block, so they happen on every path.
 */
package com.talnoro.ghTester.gui.scm;

import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jgit.api.Git;
import org.eclipse.osgi.util.NLS;

public final class JGitCheckoutCommandsResultsDialog extends AbstractJGitDialog {
    /**
     * Shared by the window icon, the banner and the error report shown after a failed checkout.
     */
    public static String ICON_PATH = "com/talnoro/ghTester/images/gitundo.png";

    private final Set<String> resources;

    /**
     * True means every project change is offered and the resources field is ignored; the
     * constructor always overwrites this default.
     */
    private boolean executeGlobalAction = true;

    public JGitCheckoutCommandsResultsDialog(final Component parent, final Project project, final Set<String> resources, final boolean global) {
        super(SwingUtilities.getWindowAncestor(parent), GHMessages.JGitCheckoutCommandAction_Name, OK_CANCEL, true);
        executeGlobalAction = global;
        this.resources = resources;
        // The body is built in initUI before the banner is added to the NORTH slot.
        initUI(parent, project);
        add(createBannerPannel(), BorderLayout.NORTH);
        setMinimumSize(new Dimension(800, 400));
        setLocationRelativeTo(parent);
    }

    private void initUI(final Component parent, final Project project) {
        final ImageIcon icon = GeneralGUIUtils.getIcon("com.talnoro.ghTester", ICON_PATH);
        if (icon != null) {
            this.setIconImage(icon.getImage());
        }

        // A global request passes null instead of the resource set. When saving is needed, only
        // the message is shown and OK is hidden, so Cancel is the only way out.
        if (needToSaveEditors(executeGlobalAction ? null : resources)) {
            buildDialog(htmlOf(GHMessages.JGitModifiedFilesEditorLabel));
            getOKButton().setVisible(false);
        } else {

            // The listener is registered only around the analysis call, and its diff is read right
            // after startAnalyzeJob returns.
            final LifeCycleManagerPlugin.DefaultIJGitUpdateListener listener = new LifeCycleManagerPlugin.DefaultIJGitUpdateListener() {

                @Override
                public boolean isSynchronous() {
                    return true;
                }
            };

            try {
                final IStatus result = JobStarterUtil.startLockAquisitionJob(parent);
                // A cancelled lock acquisition ends with a message and no OK button; the finally
                // block below still runs.
                if (Status.CANCEL_STATUS.equals(result)) {
                    buildDialog(htmlOf(GHMessages.JGitOperationHasBeenCanceled));
                    getOKButton().setVisible(false);
                    return;
                }
                final Git git = JGitUtil.createGitInstance(JGitProjectStatusUtil.getRepository(project), JGitProjectStatusUtil.getJGitDir(project));

                Set<String> changesToRevertFromGitCall = new HashSet<>();
                final Set<String> changesToRevertFromEndUserSelection = resources;
                Set<String> filteredChangesToRevert = new HashSet<>();

                LifeCycleManagerPlugin.addListener(listener);
                final boolean onlyForTheIndex = true;
                JobStarterUtil.startAnalyzeJob(parent, git, onlyForTheIndex);
                // The listener is removed here on the normal path; the finally block removes it
                // again to cover an exception thrown by the analysis.
                LifeCycleManagerPlugin.removeListener(listener);

                // A null diff counts as cancellation. The OK button stays visible but is disabled,
                // unlike the other early exits, which hide it.
                if (hasBeenCanceled(listener)) {
                    buildDialog(htmlOf(GHMessages.JGitAnalyzeCommandResultsArePartial));
                    getOKButton().setEnabled(false);
                    return;
                }
                updateGitTags(listener.getDiff());

                // Modified, missing (after filtering against the untracked list) and removed paths
                // are merged into one set, which filterByProject then restricts to this project.
                changesToRevertFromGitCall.addAll(listener.getDiff().getModified());
                changesToRevertFromGitCall.addAll(filterByUntracked(listener.getDiff().getMissing(), listener.getDiff().getUntracked()));
                changesToRevertFromGitCall.addAll(listener.getDiff().getRemoved());
                changesToRevertFromGitCall = filterByProject(project, changesToRevertFromGitCall);

                if (executeGlobalAction) {
                    filteredChangesToRevert = changesToRevertFromGitCall;
                } else {
                    final Set<String> deletedLocally = listener.getDiff().getMissing();
                    // For a selection-based request, the candidates are combined with the user's
                    // resources and with the project's locally deleted files by
                    // filterByCommonResources.
                    filteredChangesToRevert = filterByCommonResources(changesToRevertFromEndUserSelection, changesToRevertFromGitCall, filterByProject(project, deletedLocally));
                }

                // The TreeSet sorts and deduplicates the paths, so {"b/y", "a/x"} is listed as
                // a/x, b/y.
                final Set<String> target = new TreeSet<>(filteredChangesToRevert);

                if (!target.isEmpty()) {
                    final JList<String> listToDisplay = translateToJItems(target.stream().collect(Collectors.toList()));
                    listToDisplay.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                    // The index of the last row, for example 1 for two paths; the guard below
                    // skips preselection if the model is empty.
                    final int end = (listToDisplay.getModel().getSize() - 1);
                    final MultiSelectSingleListSelectionModel model = new MultiSelectSingleListSelectionModel();
                    listToDisplay.setSelectionModel(model);
                    listToDisplay.setCellRenderer(new CheckboxListStringCellRenderer());
                    listToDisplay.setComponentPopupMenu(addSelectUnselectPopup(listToDisplay, model));

                    if (end >= 0) {
                        // Every row starts checked, so pressing OK without changes reverts all
                        // listed paths.
                        listToDisplay.setSelectionInterval(0, end);
                    }

                    buildDialogWithList(htmlOf(GHMessages.JGitCheckoutCommandAllChangesWillBeReverted), listToDisplay, createSelectUnselectToolBar(listToDisplay, model));

                    addOkListener(new OkListener() {
                        @Override
                        public boolean onOk(final GHGenericDialog dialog, final List<String> errors) {
                            // After one checkout pass has set the dialog done, a later OK only
                            // reloads the open editors and accepts.
                            if (isDone()) {
                                ResourceViewerUtils.reloadOpenEditors(project);
                                return true;
                            }

                            final Runnable pull = () -> {
                                // Only rows still checked in the list are reverted, with locking
                                // enabled. Done is set afterwards, so a second OK does not repeat
                                // the checkout.
                                startCheckoutSequence(parent, project, git, true, filterTargetByList(target, listToDisplay));

                                ((AbstractJGitDialog) dialog).setDone();
                                ResourceViewerUtils.reloadOpenEditors(project);
                            };
                            // The checkout is queued on the Swing event thread, and onOk returns
                            // true at once without waiting for it.
                            SwingUtilities.invokeLater(pull);
                            return true;
                        }
                    });
                } else {
                    buildDialog(htmlOf(GHMessages.JGitCheckoutCommandActionEmptyList));
                    // With nothing to revert, Cancel is hidden and only OK remains.
                    getCancelButton().setVisible(false);
                }

            } catch (final Throwable e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getMessage(), e);
                // Any Throwable, including errors, is logged and its full stack trace becomes the
                // dialog body.
                buildDialog(htmlOf(Throwables.getStackTraceAsString(e)));

            } finally {
                JGitUtil.releaseLockIndex();
                LifeCycleManagerPlugin.removeListener(listener);
            }
        }
    }

    /**
     * Runs the checkout job for the given paths. A separate issues dialog appears only when the
     * status is neither OK nor CANCEL. Refresh, a diff-only re-analysis and the test artifact
     * refresh follow in every case.
     */
    private void startCheckoutSequence(final Component parent, final Project project, final Git git, final boolean withLock, final Set<String> resources) {
        final IStatus status = JobStarterUtil.startCheckoutJob(parent, git, resources, withLock);

        if (!Status.OK_STATUS.equals(status) && !Status.CANCEL_STATUS.equals(status)) {
            JGitCommandsResultsDialog.showDialog(parent, CLOSE_ONLY, ICON_PATH, GHMessages.JGitCheckoutCommandAction_Name, GHMessages.JGitCheckoutCommandDialog_Label, GHMessages.JGitCheckoutCommandDialog_Message, NLS.bind(GHMessages.JGitCommandHasReturnedIssues, status.getMessage()));
        }
        JobStarterUtil.startRefreshJob(parent, project.getProjectResource().getProject());
        final boolean onlyForTheDiff = true;
        JobStarterUtil.startAnalyzeJob(parent, git, onlyForTheDiff);
        ViewPartUtil.refreshTheTestArtifacts();
    }

    protected JComponent createBannerPannel() {
        final BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
        b.title(GHMessages.JGitCheckoutCommandDialog_Label);
        b.text(GHMessages.JGitCheckoutCommandDialog_Message);
        b.icon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", ICON_PATH));
        setPannel(b.build());
        return getPannel();
    }

    /**
     * Builds the dialog, doing all analysis in the constructor, and then makes it visible.
     */
    public static void showDialog(final Component parent, final Project project, final Set<String> resources, final boolean globalAction) {
        new JGitCheckoutCommandsResultsDialog(parent, project, resources, globalAction).setVisible(true);
    }

    @Override
    protected final boolean hasBeenCanceled(final LifeCycleManagerPlugin.DefaultIJGitUpdateListener listener) {
        // A null diff means the analysis produced no result and is reported as cancelled.
        if (listener.getDiff() == null) {
            return true;
        }

        return false;
    }

}
