/*
 * Filters console lines before they reach CmdLineConsole, passing on only lines that contain one
 * of a fixed set of progress and result keys. When ParallelConsoleManager reports suite output,
 * summary lines that carry both the logging-summary and overall-status keys are dropped. A
 * synchronized cache holds whatever lines the subclasses choose to store. ParallelConsoleManager
 * reads that cache or writes it to a file when it rebuilds the combined output.
 */
package com.talnoro.ghTester.commandline.rqm;

import com.talnoro.ghTester.commandline.CmdLineConsole;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEvent;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RQMBaseConsole extends CmdLineConsole {

	/**
	 * Most keys are prefixed with this, so they match only right after a "] ", for example "]
	 * [Passed]".
	 */
	private static final String DATE_DELIM = "] ";
	private static final String RESULTS_VIEWED_AT      = GHMessages.RQMBaseConsole_keyViewResult;
	private static final String EXECUTING      = DATE_DELIM+GHMessages.RQMBaseConsole_keyExecuting;
	private static final String RUNNING      = DATE_DELIM+GHMessages.RQMBaseConsole_keyRunning;
	private static final String STARTING      = DATE_DELIM+GHMessages.RQMBaseConsole_keyStarting;
	private static final String COMPLETED_SCENARIO = DATE_DELIM+GHMessages.RQMBaseConsole_keyScenarioCompleted;
	private static final String STARTING_SCENARIO = DATE_DELIM+GHMessages.RQMBaseConsole_keyScenarioStarted;
	private static final String INITIALIZED     = DATE_DELIM+GHMessages.RQMBaseConsole_keyInitialized;
	private static final String OVERALL_STATUS = GHMessages.RQMBaseConsole_keyOverallStatus;
	private static final String LOGGING_SUMMARY = GHMessages.RQMBaseConsole_keyLoggingSummary;
	
	/**
	 * Holds lines in the order they were cached; the list is wrapped so that several consoles can
	 * add to it at once.
	 */
	private final List<String> messageCache = Collections.synchronizedList( new LinkedList<String>());
	
	@Override
	protected void doWrite( ConsoleEvent context, String message ) {
		if ( shouldSendOutputMessage( message ) ) {
			super.doWrite( context, message );
		}
	}
	
	@Override
	protected void doWriteln( ConsoleEvent context, String message ) {
		if ( shouldSendOutputMessage( message ) ) {
			super.doWriteln( context, message );
		}
	}
	
	protected void cacheMessage( String message ) {
		messageCache.add(message);
	}
	
	public List<String> getMessageCache() {
		return messageCache;
	}
		
	/**
	 * Writes the cached lines in insertion order, one per line.
	 */
	public void writeCache( FileWriter fw ) throws IOException {
		for ( String message : messageCache ) {
			fw.write(message + System.lineSeparator());
		}
	}
	
	protected boolean shouldSendOutputMessage( String message ) {
		// Checked first, so a suite summary line is dropped even if it also contains one of the
		// keys below.
		if ( ParallelConsoleManager.getInstance().isSuiteOutput() &&
			 message.contains(LOGGING_SUMMARY) && 
			 message.contains(OVERALL_STATUS) ) {
			return false;
		}
		// Plain substring matching: a line passes if it contains any one of these keys anywhere,
		// and every other line is dropped.
		if ( message.contains(INITIALIZED) ||
			 message.contains( STARTING_SCENARIO) ||
			 message.contains( COMPLETED_SCENARIO ) || 
			 message.contains( STARTING ) ||
			 message.contains( RUNNING ) ||
			 message.contains( EXECUTING ) ||
			 message.contains( RESULTS_VIEWED_AT ) ||
			 message.contains(DATE_DELIM+"[Passed]") ||
			 message.contains(DATE_DELIM+"[Failed]") ||
			 message.contains(DATE_DELIM+"[Error]") ||
			 message.contains(DATE_DELIM+"[Warning]") ||
			 message.contains(DATE_DELIM+"[Debug]") ||
			 message.contains(DATE_DELIM+"[Assertion Failed]") ||
			 message.contains(" tests executed ") ) {
			return true;
		} else {
			return false;
		}
	}
}
