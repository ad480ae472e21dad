/*
 * Static helpers for running a synchronisation or update from the workbench UI. update shows a
 * progress dialog and runs a SyncWorker in it. It then expands the tree table, disposes a
 * workspace target and gathers every source's ERROR problems into one dialog. It returns the list
 * that was handed to the worker. getFormatterObjectSourceID shortens long source IDs for display.
 */
package com.talnoro.ghTester.synchronisation.ui;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.synchronisation.impl.WorkspaceSyncTarget;
import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncTarget;
import com.talnoro.ghTester.synchronisation.model.SyncWorker;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;

import java.util.ArrayList;
import java.util.List;

public class SyncUIUtils {

	private SyncUIUtils() {
	}

	/**
	 * Keeps at most 50 characters and marks a cut with an ellipsis: a 60-character ID gives its
	 * first 50 characters plus "...", 53 in all, while a 50-character ID is returned unchanged; a
	 * null ID throws NullPointerException.
	 */
	public static final String getFormatterObjectSourceID(final String objectSourceID) {
		String newString = objectSourceID;
		if (newString.length() <= 50)
			return newString;

		return newString.substring(0, 50) + "...";
	}

	public static List<String> update(final SyncModel syncModel, final SyncSource[] syncSources, final SyncTarget syncTarget, final IWorkbenchWindow window, final JTreeTable treeTable, final boolean update) {
		List<String> createdItems = new ArrayList<String>();

		String title = GHMessages.SyncUIUtils_synchronising;
		String info = GHMessages.SyncUIUtils_waitWhilstIRITSynchronises;

		// The update flag swaps the dialog title and text here and is also passed on to the
		// worker.
		if (update) {
			title = GHMessages.SyncUIUtils_updating;
			info = GHMessages.SyncUIUtils_waitWhilstIRITUpdates;
		}

		ProgressDialog d = new ProgressDialog(window.getFrame(), new JobInfo(title, info, GeneralGUIUtils.getIcon("common/16x16_check_synchronization.png")));
		SyncWorker job = new SyncWorker(syncModel, syncSources, syncTarget, update, createdItems);
		// The steps below run after invokeAndWait returns, in this order: tree expansion, target
		// disposal, then the problems dialog.
		d.invokeAndWait(job);
		doTreeExpansion(treeTable);
		disposeTarget(syncTarget);
		displayAnyProblems(window, syncModel, syncSources);
		return createdItems;
	}

	private static void disposeTarget(SyncTarget syncTarget) {
		// Only a WorkspaceSyncTarget is disposed; any exception from dispose is caught and dropped
		// so the problems dialog still appears.
		if (syncTarget instanceof WorkspaceSyncTarget) {
			try {
				((WorkspaceSyncTarget) syncTarget).dispose();
			} catch (Exception ex) {

			}
		}

	}

	private static void doTreeExpansion(JTreeTable treeTable) {
		// A null tree table is allowed and skips expansion.
		if (treeTable != null) {
			GeneralGUIUtils.expandAllNodes(treeTable.getTree());
		}
	}

	/**
	 * Collects only ERROR problems from the given sources; the dialog opens only if at least one
	 * exists.
	 */
	private static void displayAnyProblems(final IWorkbenchWindow window, final SyncModel syncModel, final SyncSource[] syncSources) {
		ProblemsModel errors = new ProblemsModel();
		for (SyncSource source : syncSources) {
			ProblemsModel messages = syncModel.getSourceMessages(source);
			List<Problem> syncErrors = messages.getProblemsOfLevel(Problem.ERROR);
			for (Problem problem : syncErrors) {
				errors.addProblem(problem);
			}
		}

		// If there are any errors, present them to the user
		if (errors.getCount() > 0) {
			DefaultProblemsDialog d = new DefaultProblemsDialog(window.getFrame(), GHMessages.SyncUIUtils_synchronisationMessages,
					GHMessages.SyncUIUtils_synchronisationErrorsOccurred, errors,
					null);
			GeneralGUIUtils.centreOnParent(d, window.getFrame());
			d.setVisible(true);
		}
	}
}
