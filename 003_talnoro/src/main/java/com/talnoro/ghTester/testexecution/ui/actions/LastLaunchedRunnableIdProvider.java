/*
 * Decorates another run-ID provider and can return the most recently launched runnable instead of
 * the delegate's IDs. That happens when there is no delegate or when the workspace run-button mode
 * preference is "runLastLaunched". The last launched runnable is read from the run history of the
 * workspace adapted from the page input.
 */
package com.talnoro.ghTester.testexecution.ui.actions;

import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.preferences.WorkspacePreferences;

import java.util.Collections;
import java.util.List;

/**
 * A decorator RunnableIdProvider, which will return the last launched runnable, if the flag is set on matching the run configuration, instead of the delegate.
 */
public final class LastLaunchedRunnableIdProvider extends AbstractRunAction.AbstractRunnableIdProvider {

	private final IWorkbenchPage page;
	private final AbstractRunAction.RunnableIdProvider delegate;

	public LastLaunchedRunnableIdProvider(IWorkbenchPage page, AbstractRunAction.RunnableIdProvider selection) {
		this.delegate = selection;
		this.page = page;
	}

	@Override
	public List<String> getRunnableIDs() {

		// A null delegate always falls back to the run history, whatever the preference says.
		if (this.delegate == null ||  "runLastLaunched".equals(WorkspacePreferences.getInstance().getPreference("Workspace.runButtonMode"))) {
			return getLastLaunched();
		}
		return this.delegate.getRunnableIDs();
	}

	private List<String> getLastLaunched() {
		final List<String> lastLaunchedList = this.page.getInput().getAdapter(GHTesterWorkspace.class).getRunHistory().getApplicationItemIDs();
		// Only the first history entry is used and is passed through notNullValue; an empty
		// history gives an empty list.
		if (lastLaunchedList.size() > 0) {
			return notNullValue(lastLaunchedList.get(0));
		}

		return Collections.emptyList();
	}

	@Override
	public String toString() {
		return "LastLaunchedRunnableIdProvider [delegate=" + this.delegate + "]";
	}
}
