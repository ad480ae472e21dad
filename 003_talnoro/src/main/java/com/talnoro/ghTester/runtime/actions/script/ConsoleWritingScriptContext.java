/*
 * Script context whose global bindings expose the tag data store and whose output and error
 * writers turn script text into console events at information and error level. Text stays buffered
 * in those writers until flushWriters is called.
 */
package com.talnoro.ghTester.runtime.actions.script;

import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.tags.TagDataStore;

import java.io.IOException;
import java.io.Writer;

import javax.script.ScriptContext;
import javax.script.SimpleScriptContext;

public class ConsoleWritingScriptContext extends SimpleScriptContext {
    private final TestConsoleWriter m_writer;
    private final TestConsoleWriter m_errorWriter;

    public ConsoleWritingScriptContext(final ConsoleWriter consoleWriter, final TagDataStore tagDataStore) {
        setBindings(new ScriptBindings(tagDataStore), ScriptContext.GLOBAL_SCOPE);
        m_writer = TestConsoleWriter.createInfoWriter(consoleWriter);
        m_errorWriter = TestConsoleWriter.createErrorWriter(consoleWriter);
    }

    @Override
    public Writer getWriter() {
        return m_writer;
    }

    @Override
    public Writer getErrorWriter() {
        return m_errorWriter;
    }

    /**
     * Output that is empty or whitespace-only produces no console event.
     */
    public void flushWriters() throws IOException {
        m_writer.flushIfHasContent();
        m_errorWriter.flushIfHasContent();
    }
}
