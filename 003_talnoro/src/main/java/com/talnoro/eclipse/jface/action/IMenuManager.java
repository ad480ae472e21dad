package com.talnoro.eclipse.jface.action;

/** A menu (or the menu bar): its items, sub-menus among them. */
public interface IMenuManager extends IContributionManager {

	void addSeparator();
}
