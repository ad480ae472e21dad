/*
 * Adapts a TestContext to LoggerContext by passing each call straight through to it. Nothing is
 * cached, so every call reads whatever console writer, environment, results writer and tag store
 * the context holds at that moment.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.tags.TagDataStore;

public class TestTaskLogContext implements LoggerContext {
    private final TestContext m_context;

    public TestTaskLogContext(final TestContext context) {
	this.m_context = context;
    }

    @Override
    public void writeToConsole(final String message) {
	// The plain message is wrapped by ConsoleEventFactory.info before it reaches the console
	// writer.
	m_context.getConsoleWriter().writeToConsole(ConsoleEventFactory.info(message));
    }

    @Override
    public Environment getEnvironment() {
	return m_context.getEnvironment();
    }

    @Override
    public ResultsWriter getResultWriter() {
	return m_context.getResultsWriter();
    }

    @Override
    public TagDataStore getTagDataStore() {
        return m_context.getTagDataStore();
    }

}
