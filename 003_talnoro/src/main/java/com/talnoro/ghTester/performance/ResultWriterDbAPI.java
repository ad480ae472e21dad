/*
 * Sends the result writes of a SlaveDbAPI to the project's database result writer.
 * setPerformanceTestId wraps the test key in a Future. addAgentToTest passes that Future, the
 * distributed test name and the agent URL to the writer to get the distributed test key. Saved
 * iteration data and the queue wait go straight to the same writer.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.db.TransactionDetail;
import com.talnoro.ghTester.performance.stats.TaskStatsCollector;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.concurrent.Futures;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

public class ResultWriterDbAPI extends SlaveDbAPI {

	private final Project m_project;
	private final String m_agentURL; 
	private Future<Long> m_ptFK = null;

	public ResultWriterDbAPI(Project project, TaskStatsCollector statsCollector, String agentURL) {
		super(statsCollector);
		m_agentURL = agentURL;
		m_project = project;
	}
	
	@Override
	public void setPerformanceTestId(long performanceTestId) {
		// Until this runs, m_ptFK stays null, and addAgentToTest passes that null to the writer.
		Long fk = new Long(performanceTestId);
		 m_ptFK = Futures.of(fk);
	}

	@Override
	public Future<Long> addAgentToTest(String dtName) throws GHException {
		
		String msg = null;
		
		try {
			return m_project.getDatabaseResultWriter().getNextDistributedTestPk(m_ptFK, dtName, m_agentURL);
		}
		catch(CancellationException ex) {
			msg = ex.getMessage();
			ex.printStackTrace();
			
			throw new GHException(MessageFormat.format(GHMessages.ResultWriterDbAPI_couldNotAddAgent, msg));
		}

	}

	@Override
	protected void saveDistributedTestData(Long dtFK, long iterNum, long tdRow,
			long iterStart, long iterEnd, long iterDuration, int iterResult,
			Collection<TransactionDetail> transDetails) {
		
		m_project.getDatabaseResultWriter().saveDistributedTestData(dtFK, iterNum, tdRow, iterStart, iterEnd, iterDuration, iterResult, transDetails);
		
	}

	
	@Override
	public void waitForEmptyJobQueue() throws InterruptedException {
		// The empty-queue wait is done by flushing the project's writer.
		m_project.getDatabaseResultWriter().flush();
	}
}
