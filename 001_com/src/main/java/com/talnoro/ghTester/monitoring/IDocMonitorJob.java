/*
 * Runnable reused across scheduled runs: each run asks every registered recording config for IDocs
 * between lastPollEnd and the current end, and fires a subscribe event for each IDoc number this
 * job has not yet seen, so the seen set and lastPollEnd carry from run to run.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.MonitorEventSupport;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class IDocMonitorJob implements Runnable {
	private final Map<String, RecordingConfig> configurations;
	private final MonitorEventSupport monitorEventSupport;
	private final SAPRFCTransport transport;
	private Date lastPollEnd;
	private final Date pollEnd;
	private final Set<String> retrievedIDocs = new HashSet<String>();
	private final String schemaName;

	IDocMonitorJob(Map<String, RecordingConfig> listeners, MonitorEventSupport monitorEventSupport, SAPRFCTransport transport, String schemaName, Date pollStart) {
		this(listeners, monitorEventSupport, transport, schemaName, pollStart, null);
	}
	
	IDocMonitorJob(Map<String, RecordingConfig> listeners, MonitorEventSupport monitorEventSupport, SAPRFCTransport transport, String schemaName, Date pollStart, Date pollEnd) {
		this.configurations = listeners;
		this.monitorEventSupport = monitorEventSupport;
		this.transport = transport;
		this.schemaName = schemaName;
		this.lastPollEnd = pollStart;
		this.pollEnd = pollEnd;
	}

	@Override
	public void run() {
		// A fixed end marks a one-off window; otherwise the window ends now.
		Date pollEnd = this.pollEnd != null ? this.pollEnd : new Date();
		Date pollStart = this.lastPollEnd;
		IDocQuery query = getIDocQuery();
		
		for (String id : configurations.keySet()) {
			RecordingConfig config = configurations.get(id);
			// A monitor may be removed from the concurrent map between reading its key and its
			// value.
			if (config == null) {
				continue;
			}
			List<IDocQuery.IDocQueryResult> idocs = config.getIdocs(query, transport, pollStart, pollEnd);
			
			for (IDocQuery.IDocQueryResult idoc : idocs) {
				// Seen numbers are shared across listeners, so an IDoc returned for two monitors
				// fires only for the first.
				if (!retrievedIDocs.contains(idoc.getNumber())) {
					retrievedIDocs.add(idoc.getNumber());
					
					doAction(id, idoc);
					// The start advances only when a new IDoc is found: started at 10:00 with
					// nothing new at 10:10, the 10:20 run queries 10:00 to 10:20.
					lastPollEnd = pollEnd;
				}
			}
		}
	}
	
	protected void doAction(String id, IDocQuery.IDocQueryResult idoc) {
		A3Message message = idoc.getMessage();
		if (schemaName!=null) {
			message.addProperty("usefulID", schemaName);
		}
		
		// The event time is when the result object was built, not the IDoc creation date.
		monitorEventSupport.fireEvent(id, new DefaultUnmaskedMonitorEvent(message, idoc.getDescription(), idoc.getTimestamp().getTime(), idoc.getNumber(), DirectionType.SUBSCRIBE));
	}
	
	private IDocQuery getIDocQuery() {
		return new MonitorIDocQuery();
	}
}
