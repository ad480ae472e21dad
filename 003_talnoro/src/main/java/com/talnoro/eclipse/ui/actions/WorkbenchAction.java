package com.talnoro.eclipse.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.ui.IWorkbenchWindow;

/** An action of a window, which it works on. */
public abstract class WorkbenchAction extends Action {

	private final IWorkbenchWindow m_window;

	protected WorkbenchAction(final IWorkbenchWindow window) {
		m_window = window;
	}

	public IWorkbenchWindow getWorkbenchWindow() {
		return m_window;
	}
}
