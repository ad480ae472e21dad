/*
 * Shows error dialogs during an execution and records, in one shared weakly-keyed set, which
 * execution contexts have already been handled, so each context is asked or told at most once.
 */
package com.talnoro.ghTester.run;

import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.CancelExecutionException;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

public class ExecutionUtils {

	/**
	 * An entry disappears once its context is no longer strongly referenced elsewhere. Both
	 * methods share this set, so a context already told by informUser is never prompted
	 * afterwards.
	 */
	private static Collection<Object> contexts = Collections.newSetFromMap(new WeakHashMap<Object, Boolean> ());

	public static List<String> getStubsForOperationID(Project project, String operationID) {

		return project.getApplicationModel().getReferencesOfType(operationID, "stub_resource");
	}

	public static void promptForCancel(Object context, Throwable t) throws CancelExecutionException {
		if (PlatformUI.isWorkbenchRunning()) {
			// A null context is prompted every time, because it is never recorded.
			if (context == null || !contexts.contains(context)) {

				GHExceptionDialog.Builder b = new GHExceptionDialog.Builder(t);

				b.title(GHMessages.ExecutionUtils_problemOccured1);
				b.optionQuestion(GHMessages.ExecutionUtils_doYouWish);
				b.options(GHExceptionDialog.Option.YES, GHExceptionDialog.Option.NO);

				// Any answer other than YES cancels. A YES is remembered, so later problems in the
				// same context continue without asking.
				if (GHExceptionDialog.showDialog(b) != GHExceptionDialog.Option.YES) {
					CancelExecutionException.cancel();
				} else if (context != null) {
					contexts.add(context);
				}
			}
		}
	}

	public static void informUser(Object context, Throwable t) {
		// add returns false when the context is already present, so only the first problem per
		// context is reported.
		if (contexts.add(context)) {
			if (PlatformUI.isWorkbenchRunning()) {
				GHExceptionDialog.Builder b = new GHExceptionDialog.Builder(t);
				b.title(GHMessages.ExecutionUtils_problemOccured2);
				b.optionQuestion(GHMessages.ExecutionUtils_dbErr);
				b.options(GHExceptionDialog.Option.OK);
				GHExceptionDialog.showDialog(b);
			} else {
				System.out.println(GHMessages.ExecutionUtils_dbErr + " - " + t.getMessage()); //$NON-NLS-1$
			}
		}
	}

}
