/*
 * Implements SyncModelListener with empty bodies, so a subclass can override only the source or
 * item events it cares about and inherit no-ops for the rest.
 */
package com.talnoro.ghTester.synchronisation.model.utils;

import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.synchronisation.model.SyncModelListener;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;

/**
 * No method here records or forwards anything, so events a subclass does not override are simply
 * dropped.
 */
public class SyncModelListenerAdapter implements SyncModelListener{

	@Override
	public void sourceAdded(SyncModel model, SyncSource source) {
	}

	@Override
	public void sourceRemoved(SyncModel model, SyncSource source) {
	}

	@Override
	public void sourceUpdated(SyncModel model, SyncSource source) {
	}

	@Override
	public void syncTargetItemAdded(SyncModel model, SyncSource source, SyncSourceItem object) {
	}

	@Override
	public void syncTargetItemRemoved(SyncModel model, SyncSource source, SyncSourceItem object) {
	}

	@Override
	public void syncTargetItemUpdated(SyncModel model, SyncSource source, SyncSourceItem object) {
	}

}
