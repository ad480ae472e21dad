/*
 * Collects timing points as they are hit, keyed by the points themselves. Later it pairs them per
 * transaction definition and reports start, end, duration and status to a caller-supplied
 * processor. Hits and state updates are synchronized, while process reads the concurrent map
 * without that lock. reset clears the recorded points and the overall status so the logger can be
 * reused.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.TimingPointListener;
import com.talnoro.ghTester.runtime.TimingPointSource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TransactionLogger implements TimingPointListener {
	public interface TransactionProcessor {
		/**
		 * Process transaction details.
		 * 
		 * @param userData other data passed via process
		 * @param name the name of the transaction
		 * @param startTime the start time
		 * @param endTime the end time
		 * @param duration the duration
		 * @param status the status code for the transaction.
		 */
		void transactionDetails(
				Object userData, 
				String name, 
				long startTime, 
				long endTime, 
				long duration,
				int status);
	}
	
	private final Map<TimingPoint, TimingPoint> m_timingPoints = 
		new ConcurrentHashMap<TimingPoint, TimingPoint>();
	private final TransactionDefinition m_transactionDefs[];
	private volatile int m_overallStatus = 0;
	
	public TransactionLogger(TransactionDefinition[] transactionDefs) {
		m_transactionDefs = transactionDefs;
	}
	
	public void reset() {
		m_timingPoints.clear();
		m_overallStatus = 0;
	}
	
	@Override
	public synchronized void timingPointHit(TimingPoint timingPoint) {
		// The first hit for any key is stored. A repeat replaces the stored value only for end
		// points, so a start keeps its earliest hit and an end keeps its latest.
		if (!m_timingPoints.containsKey(timingPoint)) {
			m_timingPoints.put(timingPoint, timingPoint);
		} else if (timingPoint.getType() == TimingPoint.TRANSACTION_END) {
			m_timingPoints.put(timingPoint, timingPoint);
		}
	}
	
	@Override
	public synchronized void timingPointStateUpdate(TimingPointSource source, final int taskState) {
		// Only the recorded end point for this source receives the task state, which process later
		// reports as the status.
		TimingPoint tp = m_timingPoints.get( TimingPoint.createKey(source, TimingPoint.TRANSACTION_END));
		if( tp != null ) {
			tp.updateTaskState(taskState);
		}
	}
	
	public void setOverallStatus(int status) {
		m_overallStatus = status;
	}
	
	public double process(TransactionProcessor processor, Object userData) {

		double totalDuration = 0;
		for (TransactionDefinition d : m_transactionDefs) {
			TimingPoint start = m_timingPoints.get(d.getTransactionStartKey());
			TimingPoint end = m_timingPoints.get(d.getTransactionEndKey());

			// Transactions missing either point are skipped and add nothing to the total.
			if (start == null || end == null) {
				continue; 
			}
			
			String name = d.getName();
			
			long startTime = start.getTimestamp();
			long endTime = end.getTimestamp();
			if (endTime < startTime) { // start and end may be recorded out of order.
				startTime = endTime;
			}
			// Duration comes from the high-resolution stamps; for example, 100 and 350 give 250.
			// abs keeps it positive when the points were recorded out of order.
			double duration = Math.abs(end.getHrTimestamp() - start.getHrTimestamp());
			totalDuration += duration;
			
			
			int status;
			if (d.isStatusAtTestEnd()) {
				status = m_overallStatus;
			} else {
				status = end.getTaskState();
			}
			
			processor.transactionDetails(userData, name, startTime, endTime, (long) duration, status);
		}

		return totalDuration;
	}
}
