/*
 * Declares what the sync engine needs from the place items are written to. It checks per item
 * whether a target exists or has changed, creates, updates or merges targets, marks them synced,
 * registers listeners, merges environments and exposes the project.
 */
package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.PairValue;

import java.util.Map;
import java.util.Set;

/**
 * This stores logical information for the sync engine to use. This controls the project
 *
 */
public interface SyncTarget {

	/**
	 * SyncUtils.getStateForItem calls this first; false gives the no-target-copy status.
	 */
	boolean targetExists(SyncModel model, SyncSourceItem item);
	/**
	 * SyncUtils.getStateForItem reads a null return as an existing target that this source did not
	 * create.
	 */
	SyncSerialisedDetails getSerialisedDetails(SyncModel model, SyncSourceItem logicalItem);

	SyncSourceParserContext createContext();

	void addTargetListener(SyncTargetListener listener);
	void removeTargetListener(SyncTargetListener listener);

	void createTarget(SyncModel model, SyncSourceItem logicalItem, Object resource);
	void createTarget(SyncSourceItem logicalItem, Object resource);

	void updateTarget(SyncModel model, SyncSourceItem logicalItem, Object resource);
	void mergeTarget(SyncModel model, SyncSourceItem logicalItem, Object resource);
	
	boolean targetUpdatedSinceLastSync(SyncModel model, SyncSourceItem logicalItem);
	void markAsSynced(SyncModel model, SyncSourceItem logicalItem);
	
	boolean environmentExists(SyncSource fileSyncSource);
	void mergeEnvironment(SyncSource fileSyncSource, Set<PairValue<EnvironmentProperty, Boolean>> newProperties, Map<String, String> newSettings);

	Project getProject();
}
