/*
 * Gives a Logger access to the console, results writer, environment and tag store of a run;
 * Logger.commit saves nothing when getResultWriter returns null.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.tags.TagDataStore;

/**
 * Context used for logging.
 * 
 * @see Logger#Logger(LoggerContext)
 * @see Logger#setLogContext(LoggerContext)
 */
public interface LoggerContext {

    void writeToConsole(final String consoleMessage);

    ResultsWriter getResultWriter();

    Environment getEnvironment();

    TagDataStore getTagDataStore();

}
