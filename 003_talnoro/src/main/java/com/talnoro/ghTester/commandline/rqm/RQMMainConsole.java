/*
 * Console for the main run that registers itself with ParallelConsoleManager when constructed. It
 * caches every line except progress lines. Lines carrying the parallel-scenario marker are cached
 * but not shown, since reconstituteOutput later replaces them with that scenario's output.
 */
package com.talnoro.ghTester.commandline.rqm;

import com.talnoro.ghTester.runtime.ConsoleEvent;

public class RQMMainConsole extends RQMBaseConsole {

	public static final String PARALLEL_SCENARIO_START_MARKER = "***ParallelScenario***";
	
	public RQMMainConsole() {
		ParallelConsoleManager.getInstance().registerMainConsole(this);
	}
	
	@Override
	protected void doWrite( ConsoleEvent context, String message ) {
		if ( cacheAndProceed(message)) {
			super.doWrite(context, message);
		}
	}
	
	@Override
	protected void doWriteln( ConsoleEvent context, String message ) {
		if ( cacheAndProceed(message)) {
			super.doWriteln(context, message);
		}
	}
	
	private boolean cacheAndProceed( String message ) {
		// Checked before caching, so progress lines are neither cached nor written.
		if ( message.startsWith("***Progress*** ")) {
			return false;
		}
		cacheMessage( message );
		if ( message.indexOf(PARALLEL_SCENARIO_START_MARKER) > -1 ) {
			return false;
		}
		return true;
	}
}
