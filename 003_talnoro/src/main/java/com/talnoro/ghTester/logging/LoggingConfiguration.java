/*
 * Holds three settings: the console logging level, the results logging level and the
 * message-clearance flag. It saves them into, and restores them from, a child Config named
 * loggingConfiguration. The console level is not stored directly but as two booleans.
 * writeStubEventsToDB is set when the level is not NONE, and debug is set when it is DEBUG.
 * restoreState maps these back: false gives NONE, true with debug gives DEBUG, and true alone
 * gives NORMAL, so any other level comes back as NORMAL. addClearance updates only the clearance
 * key in a child that already exists.
 */
package com.talnoro.ghTester.logging;

import com.talnoro.config.Config;
import com.talnoro.ghTester.results.model.ResultsWriter.ResultLoggingLevel;
import com.talnoro.ghTester.runtime.ConsoleWriter.Level;

public class LoggingConfiguration {

	private static final String RESULT_WRITER_LOGGING_LEVEL = "resultWriterLoggingLevel";
	private static final String WRITE_STUB_EVENTS_TO_DB = "writeStubEventsToDB";
	private static final String MESSAGE_CLEARANCE = "messageClearance";
	/**
	 * A static instance that keeps the field defaults: level NONE, results level FULL and
	 * clearance false.
	 */
	public static final LoggingConfiguration DEFAULT = new LoggingConfiguration();
	
	private static final String LOGGING_CONFIG_CHILD = "loggingConfiguration";
	private static final String DEBUG = "debug";
	
	private Level m_level = Level.NONE;
	private ResultLoggingLevel resultsLoggingLevel = ResultLoggingLevel.FULL;
	private boolean m_clearance = false;
	
	public void setResultsLoggingLevel(ResultLoggingLevel resultsLoggingLevel) {
		this.resultsLoggingLevel = resultsLoggingLevel;
	}

	public ResultLoggingLevel getResultsLoggingLevel() {
		return resultsLoggingLevel;
	}
	
	public void setLoggingLevel(Level level) {
		m_level = level;
	}

	public Level getLoggingLevel() {
		return m_level;
	}
	
	public void saveState(Config config) {
		Config loggingConfig = config.createNew();
		loggingConfig.setName(LOGGING_CONFIG_CHILD);
		loggingConfig.set(WRITE_STUB_EVENTS_TO_DB, !(Level.NONE == m_level));
		loggingConfig.set(DEBUG, Level.DEBUG == m_level);
		loggingConfig.set(RESULT_WRITER_LOGGING_LEVEL, resultsLoggingLevel);
		// The clearance key is written only when it is true. restoreState reads a missing key as
		// false, so the value still survives a save and restore.
		if(m_clearance) {
			loggingConfig.set(MESSAGE_CLEARANCE, m_clearance);
		}
		
		config.addChild(loggingConfig);
	}

	public void restoreState(Config config) {
		Config loggingConfig = config.getChild(LOGGING_CONFIG_CHILD);
		// When the child is absent, every field keeps its current value.
		if (loggingConfig != null) {
			// A missing key defaults to true, so a child with neither key restores as NORMAL
			// rather than NONE.
			if (loggingConfig.getBoolean(WRITE_STUB_EVENTS_TO_DB, true)) {			
				if (loggingConfig.getBoolean(DEBUG, false)) {				
					m_level = Level.DEBUG;			
				}			
				else {				
					m_level = Level.NORMAL;	
				}		
			}
			else {
				m_level = Level.NONE;	
			}
			
			this.resultsLoggingLevel = loggingConfig.getEnum(ResultLoggingLevel.class, RESULT_WRITER_LOGGING_LEVEL, ResultLoggingLevel.FULL);
			setClearance(loggingConfig.getBoolean(MESSAGE_CLEARANCE, false));
		}
	}

	/**
	 * Returns whether or not messages should be cleared before next run.
	 * @return
	 */
	public boolean isClearance() {
		return m_clearance;
	}

	/**
	 * Sets whether or not messages should be cleared before next run.
	 * @param clearance boolean
	 */
	public void setClearance(boolean clearance) {
		this.m_clearance = clearance;
	}
	
	/**
	 * Adds clearance configuration to existing logging configuration.
	 * @param config
	 */
	public void addClearance(Config config) {
		// Does nothing unless a child was already written, for example by saveState on the same
		// config.
		Config loggingConfig = config.getChild(LOGGING_CONFIG_CHILD);
		
		if (loggingConfig != null) {

			loggingConfig.set(MESSAGE_CLEARANCE, this.m_clearance);
		}
	}

}
