/*
 * Wraps a model listener so every callback reaches the delegate on the Swing event dispatch
 * thread. A call already on that thread goes straight through and finishes before the model's fire
 * method returns. A call from any other thread is queued with invokeLater, so the firing thread
 * does not wait and the delegate runs afterwards.
 */
package com.talnoro.ghTester.synchronisation.model;

import javax.swing.SwingUtilities;

public class SyncModelListeners {

	private SyncModelListeners() {}

	/**
	 * Wraps each of the listener method calls with runnables that execute in the Swing Event Dispatch Thread
	 * @param delegate A SyncModelListener
	 * @return a wrapped SyncModelListener
	 */
	public static SyncModelListener inEventDispatchThread(final SyncModelListener delegate) {
		// Each call creates a new wrapper with identity equality, so wrapping the same delegate
		// twice gives two listeners that addModelListener's contains check treats as different,
		// and the delegate would be notified twice.
		return new SyncModelListener() {
			@Override
			public void sourceAdded( final SyncModel model, final SyncSource source) {
				if (SwingUtilities.isEventDispatchThread()) {
					delegate.sourceAdded(model, source);
				} else {
					// Queued calls run on the dispatch thread in submission order, but by the time
					// they run the model may have changed further, so the delegate should read
					// current state from the model rather than assume it still matches the event.
					SwingUtilities.invokeLater(new Runnable() { @Override	public void run() { delegate.sourceAdded(model, source); } });
				}
			}

			@Override
			public void sourceRemoved(final SyncModel model, final SyncSource source) {
				if (SwingUtilities.isEventDispatchThread()) {
					delegate.sourceRemoved(model, source);
				} else {
					SwingUtilities.invokeLater(new Runnable() { @Override	public void run() { delegate.sourceRemoved(model, source); } });
				}
			}

			@Override
			public void sourceUpdated(final SyncModel model, final SyncSource source) {
				if (SwingUtilities.isEventDispatchThread()) {
					delegate.sourceUpdated(model, source);
				} else {
					SwingUtilities.invokeLater(new Runnable() { @Override	public void run() { delegate.sourceUpdated(model, source); } });
				}
			}

			@Override
			public void syncTargetItemAdded(final SyncModel model, final SyncSource source, final SyncSourceItem object) {
				if (SwingUtilities.isEventDispatchThread()) {
					delegate.syncTargetItemAdded(model, source, object);
				} else {
					SwingUtilities.invokeLater(new Runnable() { @Override	public void run() { delegate.syncTargetItemAdded(model, source, object); } });
				}
			}

			@Override
			public void syncTargetItemRemoved(final SyncModel model, final SyncSource source, final SyncSourceItem object) {
				if (SwingUtilities.isEventDispatchThread()) {
					delegate.syncTargetItemRemoved(model, source, object);
				} else {
					SwingUtilities.invokeLater(new Runnable() { @Override	public void run() { delegate.syncTargetItemRemoved(model, source, object); } });
				}
			}

			@Override
			public void syncTargetItemUpdated(final SyncModel model, final SyncSource source, final SyncSourceItem object) {
				if (SwingUtilities.isEventDispatchThread()) {
					delegate.syncTargetItemUpdated(model, source, object);
				} else {
					SwingUtilities.invokeLater(new Runnable() { @Override	public void run() { delegate.syncTargetItemUpdated(model, source, object); } });
				}
			}
			
		};
	}


}
