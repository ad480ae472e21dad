/*
 * Monitors one IDoc type, named by the idocType entry, in both directions, always polling from now
 * every pollInterval seconds, or IDocQuery.DEFAULT_POLL_INTERVAL if unset.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.config.Config;
import com.talnoro.sap.component.RecordingStudioConfiguration;

import java.util.Collections;
import java.util.Date;

public class IDocOperationMonitor extends IDocMonitor {
	public static final String TYPE = "_com.talnoro.sap.monitoring.operation.idocmonitor";
	
	protected IDocOperationMonitor(SAPRFCTransport transport, String schemaName) {
		super(transport, schemaName);
	}
	
	@Override
	protected RecordingConfig getRecordingConfig(Config cfg) {
		return new PatternRecordingConfig(Collections.singleton(cfg.getString("idocType")), RecordingStudioConfiguration.Direction.BOTH);
	}
	

	@Override
	protected int getPollInterval(Config cfg) {
		return cfg.getInt("pollInterval", IDocQuery.DEFAULT_POLL_INTERVAL);
	}

	@Override
	protected boolean isFromNow(Config cfg) {
		return true;
	}

	/**
	 * Not reached while isFromNow returns true, since IDocMonitor reads from and duration only for
	 * a fixed window.
	 */
	@Override
	protected Date getFrom(Config cfg) {
		return null;
	}

	@Override
	protected long getDuration(Config cfg) {
		return -1;
	}
	
    @Override
    public String getMonitorSourceType() {
        return TYPE;
    }
}
