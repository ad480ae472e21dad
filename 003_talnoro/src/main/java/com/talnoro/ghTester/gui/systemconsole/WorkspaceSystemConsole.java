/*
 * Document console whose backing store is a new, empty styled document per instance.
 */
package com.talnoro.ghTester.gui.systemconsole;

import com.talnoro.ghTester.gui.DocumentConsole;

import javax.swing.text.DefaultStyledDocument;

public class WorkspaceSystemConsole extends DocumentConsole {


	public WorkspaceSystemConsole() {
		super( new DefaultStyledDocument() );
	}

}
