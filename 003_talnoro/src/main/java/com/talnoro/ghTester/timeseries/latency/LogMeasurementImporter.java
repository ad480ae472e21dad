/*
 * Receives per-period latency summaries from a LatencyDataProcessor and writes the ones inside the
 * UTC window as measurement stats for one execution, tagged with the import id. Each call counts
 * the period as imported or skipped, widens the observed min and max period range, and reports
 * progress as an offset from the first period seen. After stopPersisting is called, later
 * summaries are ignored entirely.
 */
package com.talnoro.ghTester.timeseries.latency;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.model.NameValuePair;
import com.talnoro.ghTester.performance.model.NameValueType;
import com.talnoro.ghTester.results.model.ResultsWriter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

class LogMeasurementImporter implements LatencyDataProcessor.Handler {
	
	private final ResultsWriter resultsWriter;
	private final long executionId;
	/**
	 * The value -1 means no period has been seen yet; the first period is stored here and each
	 * later one is reported relative to it.
	 */
	private long firstTimestamp = -1;
	private final long startUtc;
	private final long endUtc;
	private final IProgressMonitor monitor;
	
	private final List<NameValuePair<String, String>> attribs;
	/**
	 * It is volatile so that a stopPersisting call from another thread is seen by the thread
	 * running latencySummary.
	 */
	private volatile boolean shouldPersist = true;
	private int importCount = 0;
	private int notImportedCount = 0;
	/**
	 * If no summary arrives, the getters return these starting values, Long.MAX_VALUE and 0,
	 * unchanged.
	 */
	private long minTimestamp = Long.MAX_VALUE;
	private long maxTimestamp = 0;
	
	public LogMeasurementImporter(IProgressMonitor monitor, ResultsWriter resultsWriter, String importId, long executionId, long startUtc, long endUtc) {
		this.resultsWriter = resultsWriter;
		this.executionId = executionId;
		this.startUtc = startUtc;
		this.endUtc = endUtc;
		this.monitor = monitor;
		this.attribs = new ArrayList<NameValuePair<String, String>>();
		this.attribs.add(new NameValuePair<String, String>("latency_import_id", importId));
	}
	
	public int getImportCount() {
		return importCount;
	}
	
	public int getNotImportedCount() {
		return notImportedCount;
	}
	
	public long getFirstPointTimestamp() {
		return minTimestamp;
	}
	
	public long getLastPointTimestamp() {
		return maxTimestamp;
	}
	
	public void stopPersisting() {
		shouldPersist = false;
	}
	
	@Override
	public void latencySummary(long timePeriod, int count, double min,
			double mean, double max) {
		// Once stopped, summaries are not counted, do not widen the range and are not written.
		if (!shouldPersist) {
			return;
		}
		
		if (firstTimestamp == -1) {
			firstTimestamp = timePeriod;
		} else {
			monitor.subTask(MessageFormat.format(GHMessages.TSharkImporter_periodStart, timePeriod - firstTimestamp));
		}
		
		// The range is widened before the window check, so it also covers periods that are
		// skipped.
		maxTimestamp = Math.max(timePeriod, maxTimestamp);
		minTimestamp = Math.min(timePeriod, minTimestamp);
		
		// Check if we should ignore this.
		if (timePeriod < startUtc || timePeriod > endUtc) {
			// Bounds are inclusive: with startUtc 1000 and endUtc 2000, period 2000 is imported
			// and period 2001 is counted here.
			notImportedCount++;
			return;
		}
		importCount++;
		List<NameValueType<String, Object>> vals = new ArrayList<NameValueType<String, Object>>();
		vals.add(new NameValueType<String, Object>("latency_count",
				Double.valueOf(count),
				NameValueType.Type.REAL));
		vals.add(new NameValueType<String, Object>("latency_min",
				Double.valueOf(min),
				NameValueType.Type.REAL));
		vals.add(new NameValueType<String, Object>("latency_avg",
				Double.valueOf(mean),
				NameValueType.Type.REAL));
		vals.add(new NameValueType<String, Object>("latency_max",
				Double.valueOf(max),
				NameValueType.Type.REAL));
		
		// The same attribs list, holding only the import id, is passed with every write.
		resultsWriter.addMeasurementStats(timePeriod, executionId, attribs, vals);
	}

}
