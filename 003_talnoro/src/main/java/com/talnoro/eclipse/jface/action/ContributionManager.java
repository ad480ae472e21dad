package com.talnoro.eclipse.jface.action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A list of contribution items; subclasses build widgets from it in doUpdate. */
public class ContributionManager implements IContributionManager {

	private final List<IContributionItem> m_items = new ArrayList<IContributionItem>();

	@Override
	public void add(final IAction action) {
		add(new ActionContributionItem(action));
	}

	@Override
	public void add(final IContributionItem item) {
		m_items.add(item);
	}

	@Override
	public Iterator<IContributionItem> getItems() {
		return new ArrayList<IContributionItem>(m_items).iterator();
	}

	@Override
	public void removeAll() {
		m_items.clear();
	}

	@Override
	public void update(final boolean force) {
		doUpdate(force);
	}

	/** Builds the widgets again; nothing to build here. */
	protected void doUpdate(final boolean force) {
	}
}
