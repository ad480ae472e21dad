package com.talnoro.eclipse.ui.application;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Drives the workbench: its first perspective, the input of its page, where layouts are stored, the
 * advisor of its window, and whether it may shut down.
 */
public abstract class WorkbenchAdvisor {

	private IWorkbenchConfigurer m_configurer;

	/** @return the ID of the perspective that the window opens with */
	public abstract String getInitialWindowPerspectiveId();

	public abstract WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer);

	/** Called first, before anything else of the workbench is made. */
	public void initialize(final IWorkbenchConfigurer configurer) {
		m_configurer = configurer;
	}

	protected IWorkbenchConfigurer getWorkbenchConfigurer() {
		return m_configurer;
	}

	/** @return where the workbench stores layouts and view states, or null for nowhere */
	public IWorkbenchPersistanceManager createPersistanceManager() {
		return null;
	}

	/** @return the input of the window's page */
	public IAdaptable getDefaultPageInput() {
		return null;
	}

	/** @return false to keep the workbench running */
	public boolean preShutdown() {
		return true;
	}

	/** Called once the window has closed. */
	public void postShutdown() {
	}
}
