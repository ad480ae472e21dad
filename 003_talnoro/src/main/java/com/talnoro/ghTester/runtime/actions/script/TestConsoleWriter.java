/*
 * Writer that collects written characters and, on flush, sends them as one console event at a
 * fixed level. The event carries the action descriptor and resource id only when both are set.
 */
package com.talnoro.ghTester.runtime.actions.script;

import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.system.console.ConsoleEventType;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public class TestConsoleWriter extends Writer {
    private final ConsoleWriter m_writer;
    private final ConsoleEventType m_consoleLevel;
    /**
     * Replaced with a fresh buffer after each flush rather than cleared.
     */
    private StringBuffer m_buffer = new StringBuffer(100);

    private ActionDefinitionDescriptor actionDescriptor;

    private String resourceId;

    private TestConsoleWriter(final ConsoleWriter writer, final ConsoleEventType consoleLevel) {
        this.m_writer = writer;
        this.m_consoleLevel = consoleLevel;
    }

    public void setActionDescriptor(final ActionDefinitionDescriptor descriptor) {
        actionDescriptor = descriptor;
    }

    public void setResourceId(final String resourceId) {
        this.resourceId = resourceId;
    }

    public static TestConsoleWriter createInfoWriter(final ConsoleWriter writer) {
        return new TestConsoleWriter(writer, ConsoleEventType.INFORMATION);
    }

    public static TestConsoleWriter createErrorWriter(final ConsoleWriter writer) {
        return new TestConsoleWriter(writer, ConsoleEventType.ERROR);
    }

    /**
     * Does not flush, so text still in the buffer is not sent.
     */
    @Override
    public void close() throws IOException {
    }

    @Override
    public void flush() throws IOException {
        // If either value is missing, a plain event without action or resource details is sent.
        if (actionDescriptor != null && resourceId != null) {
            this.m_writer.writeToConsole(ConsoleEventFactory.newInstance(this.m_consoleLevel, this.m_buffer.toString(), actionDescriptor, resourceId));
        } else {
            // flush always sends an event, even when the buffer is empty.
            this.m_writer.writeToConsole(ConsoleEventFactory.newInstance(this.m_consoleLevel, this.m_buffer.toString()));
        }
        this.m_buffer = new StringBuffer(100);
    }

    @Override
    public void write(final char[] str, final int offset, final int length) throws IOException {
        this.m_buffer.append(str, offset, length);
    }

    /**
     * A whitespace-only buffer such as "\n" is neither sent nor discarded; it stays and is
     * prefixed to the next text written.
     */
    public void flushIfHasContent() throws IOException {
        if (StringUtils.isNotBlank(m_buffer.toString())) {
            flush();
        }
    }

}
