/*
 * A test context for command-line runs that sends console events to one given Console and builds
 * job data whose console provider refers to that same Console. Output is filtered by the context's
 * console writer level at the moment each event arrives.
 */
package com.talnoro.ghTester.commandline;

import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.ghTester.system.console.ConsoleEventType;

public class CmdLineTestContext extends TestContext {
    private final Console m_console;

    public CmdLineTestContext( Context    rootContext,
                               CompileContext   compileContext,
                               Project project,
                               Console c)
    {
        // The test counts as a slave test when the compile context has any value for the masterAPI
        // property.
        this(rootContext, compileContext, project, compileContext.getProperty("masterAPI") != null, c);
    }
    private CmdLineTestContext( Context    rootContext,
                                CompileContext   compileContext,
                                Project project,
                                boolean  isSlaveTest,
                                Console c) {
        super( rootContext, compileContext, project);
        m_console = c;

        addConsoleWriter( new ConsoleWriter() {
            @Override
            public void writeToConsole( ConsoleEvent event ) {
                // With a null or NONE level nothing is written, NORMAL drops DEBUG events only,
                // and every other level writes all events.
                ConsoleWriter.Level level = CmdLineTestContext.this.getConsoleWriterLevel();
                if (level != null &&
                    level != ConsoleWriter.Level.NONE &&
                    (level != ConsoleWriter.Level.NORMAL ||
                        ConsoleEventType.DEBUG != event.getEventType())) {
                    m_console.writeln(event);
                }
            }
        });
    }

    private JobData.JobDataConsoleProvider m_consoleProvider = null;
    @Override
    public JobData createGHTesterJobData( TestTask task ) {
        // Created lazily on the first job, then shared by every later job from this context.
        if (m_consoleProvider == null) {
            m_consoleProvider = JobData.createReferenceConsoleProvider(m_console);
        }
        return new JobData(task, m_consoleProvider);
    }
}
