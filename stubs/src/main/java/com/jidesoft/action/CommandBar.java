/*
 * Stand-in for JIDE Action Framework's CommandBar (commercial, not served by any registry).
 * A plain, non-floating-by-default Swing tool bar; only the members the program calls.
 */
package com.jidesoft.action;

import javax.swing.JToolBar;

public class CommandBar extends JToolBar {

	public CommandBar() {
		super();
	}

	public CommandBar(String name) {
		super(name);
	}
}
