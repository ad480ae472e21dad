package com.talnoro.eclipse.ui;

import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IToolBarManager;

/**
 * The tool bar of a part, and the handlers that it gives the window's global actions (copy, paste,
 * delete, ...) while it is the active part.
 */
public interface IActionBars {

	IToolBarManager getToolBarManager();

	/** @param actionId the ID of the global action, such as ActionFactory.COPY.getId() */
	void setGlobalActionHandler(String actionId, IAction handler);

	/** @return the handler, or null */
	IAction getGlobalActionHandler(String actionId);
}
