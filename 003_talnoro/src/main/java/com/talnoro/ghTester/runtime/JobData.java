/*
 * Carries what a job needs: the application item it acts on, a provider that supplies its console,
 * and, optionally, the test task it runs. The task constructor takes the item from the task
 * itself. dispose closes whatever console the provider returns at that moment.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.system.console.Console;

/**
 * Contains information relating to the job or task to be performed
 */
public class JobData {
    private final JobDataConsoleProvider m_consoleProvider;
    /** Can be null */
    private TestTask m_testTask;

    private final IApplicationItem m_resource;

    /**
     * Wraps one fixed console, so every getConsole call returns the same instance, which may be
     * null.
     */
    public static JobDataConsoleProvider createReferenceConsoleProvider(final Console console) {
        return new JobDataConsoleProvider() {
            @Override
            public Console getConsole() {
                return console;
            }
        };
    }

    public boolean isTestTaskJob( ) {
        // instanceof is false for null, so this returns false for jobs built from an application
        // item alone.
        return m_testTask instanceof TestTask;
    }


    public TestTask getTestTask( ) {
        return m_testTask;
    }


    public JobData(final IApplicationItem resource, final JobDataConsoleProvider consoleProvider) {
        m_resource = resource;
        m_consoleProvider = consoleProvider;
    }

    public JobData(final TestTask task, final JobDataConsoleProvider consoleProvider) {
        this(task.getApplicationItem(), consoleProvider);

        m_testTask = task;
    }

    /**
     * Get the console for the test task.
     *
     * @return A console. Can be null.
     */
    public Console getConsole( ) {
        return m_consoleProvider.getConsole();
    }

    public IApplicationItem getApplicationItem() {
        return m_resource;
    }

    public void dispose( ) {
        Console console = getConsole( );
        // The provider may return null, and then disposal is skipped.
        if (console != null) {
            console.dispose();
        }
    }

    public interface JobDataConsoleProvider {
        Console getConsole();
    }
}
