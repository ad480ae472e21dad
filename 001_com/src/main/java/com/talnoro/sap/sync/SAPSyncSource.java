/*
 * Describes an SAP sync source by an ID and a fixed type string, and takes its configuration and
 * dependencies from the fetcher given at construction. Each createParser call asks the fetcher for
 * its configuration again and builds a new parser, so each parser gets whatever the fetcher
 * returns at that moment.
 */
package com.talnoro.sap.sync;

import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.synchronisation.model.SyncConfigurationFetcher;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParser;

import java.util.List;

public class SAPSyncSource implements SyncSource {

	private static final String SYNC_SOURCE_TYPE = "sap_sync_source";
	
	private final String m_syncSourceID;
	private final SyncConfigurationFetcher m_fetcher;
	
	public SAPSyncSource( String syncSourceID, SyncConfigurationFetcher fetcher) {
		this.m_syncSourceID = syncSourceID;
		this.m_fetcher = fetcher;
	}

	@Override
	public SyncSourceParser createParser()
	{
		return new SAPSyncSourceParser( getID(), m_fetcher.getConfiguration());
	}

	@Override
	public List<ResourceReference> getDependencies() {
		return m_fetcher.getDependencies();
	}

	@Override
	public boolean requiresInternalPathMatching() {
		return false;
	}

	@Override
	public String getID() {
		return m_syncSourceID;
	}
	
	@Override
	public String getType() {
		return SYNC_SOURCE_TYPE;
	}
}
