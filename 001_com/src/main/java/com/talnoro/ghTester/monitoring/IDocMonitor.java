/*
 * Base event source that polls an SAP RFC transport for IDocs for registered monitors. addMonitor
 * registers each listener with the event support, puts a recording config in the shared map, then
 * starts polling; one job reads that map on every run, so later monitors join it. Subclasses read
 * each Config to choose what to record and whether to poll from now or scan a fixed past window
 * once.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorEventSupport;
import com.talnoro.eventmonitor.MonitorableEventSource;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IDocMonitor implements MonitorableEventSource {
	private final AtomicBoolean running = new AtomicBoolean(false);
	
	final SAPRFCTransport transport;
	final Map<String, RecordingConfig> listeners = new ConcurrentHashMap<String, RecordingConfig>();
	private final MonitorEventSupport monitorEventSupport = new MonitorEventSupport();
	private volatile ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private final String schemaName;
	
	protected IDocMonitor(SAPRFCTransport transport, String schemaName) {
		this.transport = transport;
		this.schemaName = schemaName;
	}

	@Override
	public void addMonitor(String id, Config cfg, MonitorEventListener listener, DirectionType dir, SecurityContext sc) throws EventMonitorException {
		monitorEventSupport.addMonitor(id, listener);
		listeners.put(id, getRecordingConfig(cfg));
		
		startPoll(cfg);
	}
	
	@Override
	public boolean removeMonitor(String monitorId) throws EventMonitorException {
		// Removing from the map first lets stopPoll see an empty map once the last monitor goes.
		boolean retval = listeners.remove(monitorId) != null;
		monitorEventSupport.removeMonitor(monitorId);
		
		stopPoll();
		
		return retval;
	}
	
	private void startPoll(Config cfg) {
		// Only the first start after a stop schedules a job, so the interval and window come from
		// that monitor's Config; later monitors only join the map.
		if (running.compareAndSet(false, true)) {
			if (executor.isShutdown()) {
				executor = Executors.newSingleThreadScheduledExecutor();
			}
			if (isFromNow(cfg)) {
				// start from 'from now'
				IDocMonitorJob job = new IDocMonitorJob(listeners, monitorEventSupport, transport, schemaName, new Date());
				executor.scheduleAtFixedRate(job, 0/*immediate*/, getPollInterval(cfg), TimeUnit.SECONDS);
			} else {
				Date from = getFrom(cfg);
				// Duration is in seconds: a duration of 300 ends the window 300000 ms after from,
				// and the job runs just once.
				IDocMonitorJob job = new IDocMonitorJob(listeners, monitorEventSupport, transport, schemaName, from, new Date(from.getTime() + getDuration(cfg) * 1000L));
				executor.submit(job);
			}
		}
	}
	
	private void stopPoll() {
		// The expected value is listeners.isEmpty(): with none left it flips running to false and
		// shuts the executor down; while listeners remain it matches only if polling was already
		// stopped.
		if (running.compareAndSet(listeners.isEmpty(), false)) {
			// once the last listener has been removed, mark as stopped and shut the executor down
			executor.shutdown();
		}
	}
	
	protected abstract RecordingConfig getRecordingConfig(Config cfg);
	protected abstract boolean isFromNow(Config cfg);
	protected abstract Date getFrom(Config cfg);
	protected abstract long getDuration(Config cfg);
	protected abstract int getPollInterval(Config cfg);
}
