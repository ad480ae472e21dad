package com.talnoro.eclipse.jface.action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A menu and its items. Its Swing menu is filled again each time it opens, so items added later
 * or actions whose state changed show as they are. A manager without text is the menu bar.
 */
public class MenuManager extends ContributionManager implements IMenuManager, IContributionItem {

	private final String m_text;
	private final String m_accessibleName;
	private final char m_mnemonic;
	private final Icon m_icon;
	private final List<JMenuBar> m_bars = new ArrayList<JMenuBar>();

	/** The menu bar. */
	public MenuManager() {
		this(null, null, '\0');
	}

	public MenuManager(final String text, final String accessibleName) {
		this(text, accessibleName, '\0');
	}

	public MenuManager(final String text, final String accessibleName, final char mnemonic) {
		this(text, accessibleName, mnemonic, null);
	}

	public MenuManager(final String text, final String accessibleName, final char mnemonic, final Icon icon) {
		m_text = text;
		m_accessibleName = accessibleName;
		m_mnemonic = mnemonic;
		m_icon = icon;
	}

	public String getText() {
		return m_text;
	}

	/** Adds a Swing action as an item. */
	public void add(final AbstractAction action) {
		add(new IContributionItem() {
			@Override
			public void fill(final JMenu menu) {
				menu.add(action);
			}

			@Override
			public void fill(final JToolBar toolBar) {
				toolBar.add(action);
			}
		});
	}

	@Override
	public void addSeparator() {
		add(new Separator());
	}

	public Icon getIcon() {
		return m_icon;
	}

	/** @return the mnemonic, or '\0' for none */
	public char getMnemonic() {
		return m_mnemonic;
	}

	/** @return the Swing menu of this manager */
	public JMenu createMenu() {
		return createFormattedMenu();
	}

	/** @return a new Swing menu with this manager's text, icon and mnemonic, filled as it opens */
	protected JMenu createFormattedMenu() {
		final JMenu menu = new JMenu(m_text);
		menu.setIcon(m_icon);
		menu.setName(m_accessibleName);
		if (m_mnemonic != '\0') {
			menu.setMnemonic(m_mnemonic);
		}
		menu.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(final MenuEvent e) {
				fillItems(menu);
			}

			@Override
			public void menuDeselected(final MenuEvent e) {
			}

			@Override
			public void menuCanceled(final MenuEvent e) {
			}
		});
		fillItems(menu);
		return menu;
	}

	private void fillItems(final JMenu menu) {
		menu.removeAll();
		for (final Iterator<IContributionItem> items = getItems(); items.hasNext();) {
			items.next().fill(menu);
		}
	}

	/** Fills the bar with the menus of this manager's sub-menus. */
	public void fill(final JMenuBar bar) {
		if (!m_bars.contains(bar)) {
			m_bars.add(bar);
		}
		bar.removeAll();
		for (final Iterator<IContributionItem> items = getItems(); items.hasNext();) {
			final IContributionItem item = items.next();
			if (item instanceof MenuManager) {
				bar.add(((MenuManager) item).createMenu());
			}
		}
		bar.revalidate();
	}

	@Override
	public void fill(final JMenu parent) {
		parent.add(createMenu());
	}

	@Override
	public void fill(final JToolBar toolBar) {
		for (final Iterator<IContributionItem> items = getItems(); items.hasNext();) {
			items.next().fill(toolBar);
		}
	}

	@Override
	protected void doUpdate(final boolean force) {
		for (final JMenuBar bar : new ArrayList<JMenuBar>(m_bars)) {
			fill(bar);
		}
	}
}
