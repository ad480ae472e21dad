/*
 * Stand-in for JIDE Action Framework's CommandBar (commercial, not served by any registry).
 * A plain, non-floating-by-default Swing tool bar; only the members the program calls.
 * A menu added to it opens its items when clicked, as on a menu bar.
 */
package com.jidesoft.action;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class CommandBar extends JToolBar {

	public CommandBar() {
		super();
	}

	public CommandBar(String name) {
		super(name);
	}

	/** A JMenu shows its popup only from a menu bar, so each menu sits on a bar of its own. */
	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		if (comp instanceof JMenu) {
			JMenuBar holder = new JMenuBar() {
				@Override
				public Dimension getMaximumSize() {
					return getPreferredSize();
				}
			};
			holder.setBorderPainted(false);
			holder.setOpaque(false);
			// The window's own menu bar keeps F10.
			SwingUtilities.replaceUIInputMap(holder, JComponent.WHEN_IN_FOCUSED_WINDOW, null);
			holder.add(comp);
			comp = holder;
		}
		super.addImpl(comp, constraints, index);
	}
}
