package com.talnoro.eclipse.ui.application;

import com.talnoro.eclipse.jface.action.IMenuManager;
import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.swing.ui.JStatusBar;

/**
 * Makes the actions of a window and fills its menu bar, tool bar and status bar with them. The
 * window calls {@link #fillActionBars} once, before it opens, and {@link #dispose} when it closes.
 */
public class ActionBarAdvisor {

	private final IActionBarConfigurer m_configurer;

	public ActionBarAdvisor(final IActionBarConfigurer configurer) {
		m_configurer = configurer;
	}

	public IActionBarConfigurer getActionBarConfigurer() {
		return m_configurer;
	}

	/** Makes the actions, then fills the menu bar, the tool bar and the status line in that order. */
	public void fillActionBars(final IMenuManager menuBar, final IToolBarManager toolBar, final JStatusBar statusLine) {
		final IWorkbenchWindow window = m_configurer.getWindowConfigurer().getWindow();
		makeActions(window);
		fillMenuBar(menuBar);
		fillToolBar(toolBar);
		fillStatusLine(statusLine, window);
	}

	protected void makeActions(final IWorkbenchWindow window) {
	}

	protected void fillMenuBar(final IMenuManager menuBar) {
	}

	protected void fillToolBar(final IToolBarManager toolBar) {
	}

	protected void fillStatusLine(final JStatusBar statusLine, final IWorkbenchWindow window) {
	}

	public void dispose() {
	}
}
