package com.talnoro.ghTester.timeseries.latency;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.timeseries.capture.SimpleTSharkCommandLineFactory;
import com.talnoro.utils.GHDate;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Runs tshark over the start and end capture files, pairs records by correlation id and writes
 * per-period latency statistics to the project database.
 */
public class TSharkImporter {
	
	public interface ImportStats {
		public int getImportCount();
		public int getNotImportedCount();
		public String getFirstDate();
		public String getLastDate();
		
	}
	
	private final long executionId;
	private final long startUtc;
	private final long endUtc;	
	private final Project project;
	/**
	 * Volatile because cancel reads these from another thread after the started latch opens.
	 */
	private volatile LatencyProcessProcessor lpp = null;
	private volatile LogMeasurementImporter handler = null;
	/**
	 * Opened once doImport has set lpp and handler, so cancel blocks until both exist.
	 */
	private final CountDownLatch started = new CountDownLatch(1);
	/**
	 * Defaults let doImport run without setMonitor or setErrorHandler.
	 */
	private IProgressMonitor monitor = new NullProgressMonitor();
	private LatencyProcessProcessor.ErrorHandler errorHandler = LatencyProcessProcessor.ErrorHandlers.NULL;
	
	/**
	 * The constructor for the import process.
	 * 
	 * @param executionId the execution id to import data for.
	 * @param startUtc the start timestamp in UTC. If less than the beginning of the data,
	 * then set to zero (some start data may not be imported).
	 * @param endUtc the end timestamp in UTC. If after the end of the data, the use
	 * {@link Long#MAX_VALUE} (some end data may not be imported).
	 * @param project the project that is the destination for the data.
	 */
	private TSharkImporter(Project project, long executionId, long startUtc, long endUtc) {
		this.executionId = executionId;
		this.startUtc = startUtc;
		this.endUtc = endUtc;
		this.project = project;
	}
	
	/**
	 * Creates and importer for all available captured data.
	 * @param project the project that is the destination for the data.
	 * @param executionId the execution id to import data for.
	 * @return the importer.
	 */
	public static TSharkImporter forAllData(Project project, long executionId) {
		// With inclusive bounds of 0 and Long.MAX_VALUE, every non-negative period is imported.
		return new TSharkImporter(project, executionId, 0, Long.MAX_VALUE);
	}
	
	
	public static TSharkImporter forTimeRange(Project project, long executionId, long startUtc, long endUtc) {
		return new TSharkImporter(project, executionId, startUtc, endUtc);
	}
	
	/**
	 * Only takes effect if called before doImport, since the handler captures the monitor when it
	 * is created.
	 */
	public void setMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}
	
	/**
	 * Only takes effect if called before doImport, which passes it to the process processor.
	 */
	public void setErrorHandler(LatencyProcessProcessor.ErrorHandler handler) {
		this.errorHandler = handler;
	}
	
	/**
	 * Starts the importer. When running, the progress monitor of the {@link TSharkImporter} is
	 * updated once for each summary time period (summaryPeriod).
	 * 
	 * @param startDump the start dump file.
	 * @param endDump the end dump file.
	 * @param correlationIdField the path used to locate the correlation id.
	 * @param importLabel the import identifier to be associated with the data in th database. Be
	 * 			aware that it is possible to have multiple disjoint sets of data imported from different
	 * 			tests/environments into the same project. This identifies all the data points from a
	 * 			single call to this import method.
	 * @param summaryPeriod the time in millisconds used to summarise data.
	 * @throws InterruptedException - when the current thread is interrupted.
	 */
	public void doImport(File startDump, File endDump, String correlationIdField, String importLabel, long summaryPeriod) throws InterruptedException {
		String start = createCommandLine(startDump, correlationIdField);
		String end = createCommandLine(endDump, correlationIdField);
		
		handler = new LogMeasurementImporter(monitor, project.getDatabaseResultWriter(), importLabel, executionId, startUtc, endUtc);
		LatencyDataProcessor ldp = new LatencyDataProcessor(handler, summaryPeriod);
		LatencyTextProcessor ltp = LatencyTextProcessor.forIdTabSecondsData();
		lpp = new LatencyProcessProcessor(ldp, ltp, start, end, errorHandler);
		
		// Released before blocking, so a cancel on another thread can stop the processes while
		// this thread waits.
		started.countDown();
		
		// Blocks until both processes exit, then flushes the remaining periods into the handler.
		lpp.waitForProcesses();
		
		monitor.subTask(GHMessages.TSharkImporter_flushingDataToDatabase);
		
		// The database flush comes after the processor flush, so every reported period is written.
		project.getDatabaseResultWriter().flush();
	}
	
	/**
	 * Requires doImport to have created the handler. With no periods, min stays Long.MAX_VALUE and
	 * max stays 0, and both show as not applicable.
	 */
	public ImportStats getImportStats() {
		final int importCount = handler.getImportCount();
		final int notImportedCount = handler.getNotImportedCount();
		final String firstDate = handler.getFirstPointTimestamp() < Long.MAX_VALUE ? GHDate.createDateTime(handler.getFirstPointTimestamp()).toString() : GHMessages.TSharkImporter_notApplicable;
		final String lastDate = handler.getLastPointTimestamp() > 0 ? GHDate.createDateTime(handler.getLastPointTimestamp()).toString() : GHMessages.TSharkImporter_notApplicable;

		return new ImportStats() {
			
			@Override
			public int getImportCount() {
				return importCount;
			}
			
			@Override
			public int getNotImportedCount() {
				return notImportedCount;
			}
			
			@Override
			public String getFirstDate() {
				return firstDate;
			}
			
			@Override
			public String getLastDate() {
				return lastDate;
			}
		};
	}
	
	/**
	 * Cancels this import. This should be called from a different thread.
	 * 
	 * @throws InterruptedException
	 */
	public void cancel() throws InterruptedException {
		started.await();
		handler.stopPersisting();
		lpp.stopProcesses();
	}
	
	private String createCommandLine(File f, String correlationId) {
		return SimpleTSharkCommandLineFactory.createCommandLine(f.getAbsolutePath(), correlationId);
	}
}
