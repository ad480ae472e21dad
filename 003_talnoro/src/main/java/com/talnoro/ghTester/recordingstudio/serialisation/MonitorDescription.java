package com.talnoro.ghTester.recordingstudio.serialisation;

import com.talnoro.eventmonitor.MonitorEntry;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResource;

/**
 * A data model class used to represent the monitors that are 
 * needed to be created to restore a monitor state model
 */
public class MonitorDescription {

	/**
	 * False by default. The importer sets it for monitors recorded as ad hoc and for real monitors
	 * missing from the project.
	 */
	private boolean isAdhoc = false;
	private AdhocMonitorResource adHocMonitorResource;
	private MonitorEntry monitorEntry;
	
	public AdhocMonitorResource getAdHocMonitorResource() {
		return adHocMonitorResource;
	}
	public void setAdHocMonitorResource(AdhocMonitorResource adHocMonitorResource) {
		this.adHocMonitorResource = adHocMonitorResource;
	}
	public MonitorEntry getMonitorEntry() {
		return monitorEntry;
	}
	public void setMonitorEntry(MonitorEntry monitorEntry) {
		this.monitorEntry = monitorEntry;
	}
	public boolean isAdhoc() {
		return isAdhoc;
	}
	public void setAdhoc(boolean isAdhoc) {
		this.isAdhoc = isAdhoc;
	}
}
