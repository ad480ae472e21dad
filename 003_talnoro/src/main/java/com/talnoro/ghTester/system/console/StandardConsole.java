/*
 * Prints each console event's message with its formatted timestamp prefix, to standard error for
 * ERROR events and to standard out otherwise, then passes the event to every registered listener.
 */
package com.talnoro.ghTester.system.console;

import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.utils.datetime.UiDateTimeFormatterSettings;

import java.text.Format;

/**
 * Basic console that forwards all information to standard out, or to
 * standard error for error messages.
 * 
 * @see java.lang.System#out
 * @see java.lang.System#err
 * 
 */
public class StandardConsole extends AbstractConsole
{
	@Override
	protected void write(ConsoleEvent context, String message)
	{
		Format format = UiDateTimeFormatterSettings.getInstance().getDateTimeMillisecondFormat();
		message = "[" + format.format(context.getTimestamp()) + "] " + message;
		
		if (context.getCategory() == ConsoleCategory.ERROR)
		{
			System.err.print(message);
		} else
		{
			System.out.print(message);
		}

		fireOutputChanged(context);
	}

	/**
	 * Overridden so println supplies the platform line separator, rather than the base class
	 * appending "\n" and calling write.
	 */
	@Override
	protected void writeln(ConsoleEvent context, String message)
	{
		Format format = UiDateTimeFormatterSettings.getInstance().getDateTimeMillisecondFormat();
		message = "[" + format.format(context.getTimestamp()) + "] " + message;

		if (context.getCategory() == ConsoleCategory.ERROR)
		{
			System.err.println(message);
		}
		else
		{
			System.out.println(message);
		}
		
		// Listeners receive the event itself, not the prefixed text, so they never see the
		// timestamp prefix.
		fireOutputChanged(context);
	}

}
