package com.talnoro.eclipse.jface.action;

/** A tool bar's items. */
public interface IToolBarManager extends IContributionManager {

	void addSeparator();
}
