/*
 * Base class for sync targets that keeps a list of target listeners and lets subclasses notify
 * them of an updated item through fireTargetUpdated.
 */
package com.talnoro.ghTester.synchronisation.model.utils;

import com.talnoro.ghTester.synchronisation.model.SyncSerialisedDetails;
import com.talnoro.ghTester.synchronisation.model.SyncTarget;
import com.talnoro.ghTester.synchronisation.model.SyncTargetListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSyncTarget implements SyncTarget {
	
	private final List<SyncTargetListener> m_listeners = new ArrayList<SyncTargetListener>();
	
	@Override
	public void addTargetListener(SyncTargetListener listener) {
		// Adding a listener that is already registered does nothing, so each listener hears an
		// update only once.
		if(m_listeners.contains(listener) == false){
			m_listeners.add(listener);
		}
	}

	@Override
	public void removeTargetListener(SyncTargetListener listener) {
		m_listeners.remove(listener);
	}
	
	/**
	 * Listeners are called in registration order on the caller's thread.
	 */
	protected void fireTargetUpdated(String itemID, SyncSerialisedDetails item){
		for (SyncTargetListener listener : m_listeners) {
			listener.targetUpdated(itemID, item);
		}
	}

}
