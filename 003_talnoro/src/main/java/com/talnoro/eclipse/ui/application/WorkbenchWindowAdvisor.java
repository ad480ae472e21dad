package com.talnoro.eclipse.ui.application;

/** Configures a window before and after it opens, and creates its action bar advisor. */
public class WorkbenchWindowAdvisor {

	private final IWorkbenchWindowConfigurer m_configurer;

	public WorkbenchWindowAdvisor(final IWorkbenchWindowConfigurer configurer) {
		m_configurer = configurer;
	}

	public IWorkbenchWindowConfigurer getWindowConfigurer() {
		return m_configurer;
	}

	/** Called before the window's bars are made. */
	public void preWindowOpen() {
	}

	/** Called once the window shows. */
	public void postWindowOpen() {
	}

	public ActionBarAdvisor createActionBarAdvisor(final IActionBarConfigurer configurer) {
		return new ActionBarAdvisor(configurer);
	}
}
