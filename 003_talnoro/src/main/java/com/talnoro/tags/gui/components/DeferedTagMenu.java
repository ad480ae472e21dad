package com.talnoro.tags.gui.components;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/** A submenu whose entries are built only when it is first opened (for large trees such as data models). */
public class DeferedTagMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	/** Fills the submenu. */
	public interface TagSubMenuBuilder {
		void buildSubMenu(JMenu parentMenu);
	}

	private boolean m_built;

	public DeferedTagMenu(final String name, final TagSubMenuBuilder builder) {
		super(name);
		addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(final MenuEvent e) {
				if (!m_built) {
					m_built = true;
					builder.buildSubMenu(DeferedTagMenu.this);
				}
			}

			@Override
			public void menuDeselected(final MenuEvent e) {
			}

			@Override
			public void menuCanceled(final MenuEvent e) {
			}
		});
	}
}
