package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.nls.GHMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.Holder;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Defines a eclipse job that creates a cursor.
 *
 */
public class CreateCursorJob extends Job {
    private final DataSourceDefinition m_definition;

    /**
     * Typed as a Holder of any supertype of Cursor, so callers may pass a Holder<Object>. The
     * cursor is handed back only through this holder.
     */
    private final Holder<? super Cursor> m_cursor;

    /** Also given the cursor, when the caller passed an array for it. */
    private Cursor[] m_cursorArray;

    private final TestDataSetOptions m_options;
    private final int m_fetchRows;
    
    
    /**
     * Constructor.
     * @param def the data source definition - cannot be <code>null</code>.
     * @param options the test data set options - cannot be <code>null</code>.
     * @param cursor this reference will be populated with the created cursor on the execution of the job.
     * @param fetchRows the number of rows to fetch.
     */
    public CreateCursorJob(DataSourceDefinition def, TestDataSetOptions options, Holder<? super Cursor> cursor, int fetchRows) {
        super(GHMessages.CreateCursorJob_createCursor1);
        m_options = options;
        m_cursor = cursor;
        m_definition = def;
        m_fetchRows = fetchRows;
    }

    /**
     * @param cursor its first element is given the created cursor on the execution of the job.
     */
    public CreateCursorJob(DataSourceDefinition def, TestDataSetOptions options, Cursor[] cursor, int fetchRows) {
        this(def, options, new Holder<Cursor>(), fetchRows);
        m_cursorArray = cursor;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        // The total amount of work is not known in advance.
        monitor.beginTask(GHMessages.CreateCursorJob_createCursor, IProgressMonitor.UNKNOWN);
        try {
            // The caller's monitor is not passed on, so cursor creation reports no progress and
            // cannot be cancelled through it. On failure the holder keeps its earlier value.
            final Cursor created = m_definition.createCursor(m_options, m_fetchRows, new NullProgressMonitor());
            m_cursor.value = created;
            if (m_cursorArray != null) {
                m_cursorArray[0] = created;
            }
            return Status.OK_STATUS;
        }
        catch (Exception e) {
            // Logged only at FINEST. The caller learns of the failure from the ERROR status, which
            // carries the exception.
            Logger.getLogger(CreateCursorJob.class.getName()).log(Level.FINEST, "Exception creating cursor: " + e, e); 
            return new Status(IStatus.ERROR, "com.talnoro.ghTester", e.getMessage(), e); 
        }
        finally {
            monitor.done();
        }
    }

    /**
     * This executes the job of creating this dataset immediately in the current thread.
     * @param monitor the progress monitor
     * @return the {@link IStatus} - not <code>null</code>.
     */
    public IStatus runNowInCurrentThread(IProgressMonitor monitor) {
        // Bypasses Job scheduling, so the calling thread blocks until the cursor exists or
        // creation fails.
        return run(monitor);
    }
}
