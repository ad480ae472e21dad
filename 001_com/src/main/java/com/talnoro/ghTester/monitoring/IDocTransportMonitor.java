/*
 * Monitor whose every setting comes from a recording studio configuration restored from the
 * recording_studio_config child of each Config: query mode, patterns, direction, from-now flag,
 * start, duration and poll interval. The schema name handed to the base class is built from the
 * service component's ID, and the poll job tags recorded messages with it.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.sap.IDocSchemaNameUtils;
import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.config.Config;
import com.talnoro.sap.component.RecordingStudioConfiguration;
import com.talnoro.sap.component.SAPServiceComponent;

import java.util.Date;

public class IDocTransportMonitor extends IDocMonitor {
	public static final String TYPE = "_com.talnoro.sap.monitoring.transport.idocmonitor";
	
	protected final SAPServiceComponent serviceComponent;

	protected IDocTransportMonitor(SAPServiceComponent serviceComponent, SAPRFCTransport transport, Config recordCfg) {
		super(transport, IDocSchemaNameUtils.createSchemaSourceId(serviceComponent.getID()));
		this.serviceComponent = serviceComponent;
	}
	
	@Override
	protected RecordingConfig getRecordingConfig(Config cfg) {
		RecordingStudioConfiguration recCfg = getRecordingStudioConfiguration(cfg);
		// Document-number mode fetches one IDoc by number; any other mode matches the recordable
		// patterns in the configured direction.
		return recCfg.getQueryMode() == RecordingStudioConfiguration.QueryMode.DOCNUM ? new DocNumRecordingConfig(recCfg.getDocumentNumber()) : new PatternRecordingConfig(recCfg.getRecordableIdocPatterns(), recCfg.getDirection());
	}		

	@Override
	protected boolean isFromNow(Config cfg) {
		return getRecordingStudioConfiguration(cfg).isFromNow();
	}

	@Override
	protected Date getFrom(Config cfg) {
		return getRecordingStudioConfiguration(cfg).getFrom();
	}

	@Override
	protected long getDuration(Config cfg) {
		return getRecordingStudioConfiguration(cfg).getDuration();
	}
	
	@Override
	protected int getPollInterval(Config cfg) {
		return getRecordingStudioConfiguration(cfg).getPollInterval();
	}
	
    @Override
    public String getMonitorSourceType() {
        return TYPE;
    }

    private RecordingStudioConfiguration getRecordingStudioConfiguration(Config cfg) {
    	// Each call restores a fresh configuration; nothing is cached between calls.
    	return RecordingStudioConfiguration.restore(cfg.getChild("recording_studio_config"));
    }
}
