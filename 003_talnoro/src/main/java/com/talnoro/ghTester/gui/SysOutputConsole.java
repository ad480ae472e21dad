/*
 * Shows system console output in a styled document. It listens to the shared system console,
 * writes each non-blank message as an info line or a standard error line, and clears the document
 * when the console asks.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.utils.SystemConsole;
import com.talnoro.utils.SystemConsoleEvent;
import com.talnoro.utils.SystemConsoleListener;

import javax.swing.text.DefaultStyledDocument;

public class SysOutputConsole extends DocumentConsole implements SystemConsoleListener
{

	public SysOutputConsole(DefaultStyledDocument doc)
	{
		super(doc);
		// Registration with the singleton happens in the constructor, so messages arrive as soon
		// as the object exists.
		SystemConsole.getInstance().addSystemConsoleListener(this);
	}
	
	@Override
	public void onMessage(final SystemConsoleEvent event) {
		if (event.getMessage() != null) {
			// Messages are trimmed first, so a message made only of whitespace and line breaks
			// becomes empty and is skipped.
			String msg = event.getMessage().trim();
			if (msg.length() > 0)
			{
				// STDOUT is standard output, anything else is treated as standard error
				if (event.getType() == SystemConsoleEvent.STDOUT)
				{
					writeln( ConsoleEventFactory.info( msg ) );
				}
				else
				{
					writeln( ConsoleEventFactory.newInstance(ConsoleEventType.STDERR, msg ) );
				}
			}
		}
	}

	@Override
	public void clearConsole(SystemConsoleEvent event) {
		clear();
	}

}
