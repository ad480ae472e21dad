package com.talnoro.eclipse.jface.action;

import java.util.Iterator;

/** Holds the items of a menu or a tool bar, in order. */
public interface IContributionManager {

	void add(IAction action);

	void add(IContributionItem item);

	/** A Swing action, as a workbench action over it. */
	default void add(javax.swing.Action action) {
		add(new AbstractActionIActionAdapter(action));
	}

	/** @return the items, in the order they were added */
	Iterator<IContributionItem> getItems();

	void removeAll();

	/** Builds the widgets of the items again. */
	void update(boolean force);
}
