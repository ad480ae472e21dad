/*
 * Executes one prepared SQL statement as a background Eclipse job titled with the summarise-data
 * message. An SQLException is returned as an ERROR status carrying its message instead of being
 * thrown.
 */
package com.talnoro.ghTester.plotting.gui.tree;

import com.talnoro.ghTester.nls.GHMessages;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class DoSummaryJob extends Job
{
	private final PreparedStatement m_stmt;

	DoSummaryJob(PreparedStatement stmt ) throws SQLException
	{
		super(GHMessages.PlotTree_summariseLogMeasurementData);
		m_stmt = stmt;

	}

	@Override
    protected IStatus run(IProgressMonitor monitor)
	{
		try
		{
			// The monitor is never checked, so the job cannot be cancelled partway through, and
			// the result of execute is ignored.
			m_stmt.execute();
		}
		catch (SQLException sqle)
		{
			return new Status(IStatus.ERROR, "", sqle.getMessage(), sqle); //$NON-NLS-1$
		}

		return Status.OK_STATUS;
	}
}
