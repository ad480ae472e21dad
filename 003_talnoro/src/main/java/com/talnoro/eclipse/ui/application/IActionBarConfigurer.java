package com.talnoro.eclipse.ui.application;

/** What the action bar advisor is given: the configurer of its window. */
public interface IActionBarConfigurer {

	IWorkbenchWindowConfigurer getWindowConfigurer();
}
