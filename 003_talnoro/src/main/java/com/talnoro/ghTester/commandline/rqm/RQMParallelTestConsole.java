/*
 * Console for one parallel scenario run. Its constructor joins the newest registered instance of
 * the scenario; every line is cached before the base filter decides whether it is shown.
 */
package com.talnoro.ghTester.commandline.rqm;

import com.talnoro.ghTester.runtime.ConsoleEvent;

public class RQMParallelTestConsole extends RQMBaseConsole {

	public RQMParallelTestConsole( String scenarioId ) {
		ParallelConsoleManager.getInstance().registerTestConsole(this, scenarioId);
	}
		
	@Override
	protected void doWrite( ConsoleEvent context, String message ) {
		cacheMessage( message );
		super.doWrite(context, message);
	}
	@Override
	protected void doWriteln( ConsoleEvent context, String message ) {
		cacheMessage( message );
		super.doWriteln(context, message);
	}
}
