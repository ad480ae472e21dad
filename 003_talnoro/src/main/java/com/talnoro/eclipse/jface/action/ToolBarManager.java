package com.talnoro.eclipse.jface.action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JToolBar;

/** A tool bar's items; the tool bars it filled are filled again on update. */
public class ToolBarManager extends ContributionManager implements IToolBarManager {

	private final List<JToolBar> m_toolBars = new ArrayList<JToolBar>();

	@Override
	public void addSeparator() {
		add(new Separator());
	}

	/** Puts the items into the tool bar, in place of what it held. */
	public void fill(final JToolBar toolBar) {
		if (!m_toolBars.contains(toolBar)) {
			m_toolBars.add(toolBar);
		}
		toolBar.removeAll();
		for (final Iterator<IContributionItem> items = getItems(); items.hasNext();) {
			items.next().fill(toolBar);
		}
		toolBar.revalidate();
		toolBar.repaint();
	}

	@Override
	protected void doUpdate(final boolean force) {
		for (final JToolBar toolBar : new ArrayList<JToolBar>(m_toolBars)) {
			fill(toolBar);
		}
	}
}
