/*
 * Adds two pieces of per-execution state to Context. One is a tag data store created with the
 * context and kept for its whole life. The other is a settable Future that identifies the running
 * execution.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStore;

import java.util.concurrent.Future;

public abstract class ExecutionContext extends Context
{
    /**
     * Null until setExecutionID is called.
     */
    private Future<Object> m_execution;
	private final TagDataStore tagDataStore = new DefaultTagDataStore();

    public ExecutionContext(final LogType type, final String spanName, final Context parent, CompileContext compileContext)
    {
        super(type, spanName, parent, compileContext);
    }

    public TagDataStore getTagDataStore() {
		return tagDataStore;
	}

    @Override
    public ConsoleWriter getConsoleWriter()
    {
        // Subclasses that write to the console must override this. The exception message names the
        // concrete class that did not.
        throw new UnsupportedOperationException(getClass().getName());
    }

    public Future<Object> getExecutionID()
    {
        return m_execution;
    }

    public void setExecutionID(Future<Object> execution)
    {
        m_execution = execution;
    }
}
