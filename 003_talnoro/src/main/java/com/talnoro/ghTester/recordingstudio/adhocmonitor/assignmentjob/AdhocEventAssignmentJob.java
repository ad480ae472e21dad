/*
 * Watches a list of recorded events and moves each event whose monitor id belongs to an adhoc
 * monitor onto a matching messaging operation. The constructor only stores dependencies. start()
 * launches a worker thread, listens to the list and to the resource provider, and queues every
 * event already present. List inserts and operation added/updated notifications put work items on
 * a blocking queue, and the worker takes them one at a time. Events that find no operation are
 * kept in a set shared with the notifying thread, so a later operation change can retry them.
 */
package com.talnoro.ghTester.recordingstudio.adhocmonitor.assignmentjob;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResource;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.Utils;
import com.talnoro.ghTester.recordingstudio.model.MessageSequencer;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorConfigViewPart;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.utils.PairValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang.StringUtils;

/**
 * Assigns "adhoc" events to existing operations already added to the project.
 * <p>
 * This job takes the source list of events and looks for "adhoc" ones (events whose
 * the monitor ids match adhoc monitors). Once the adhoc event source is matched to an existing
 * operation, the adhoc event is transfered to that operation.
 *
 */
public final class AdhocEventAssignmentJob implements ListEventListener<RecordingStudioEvent>, PropertyChangeListener {
	/**
	 * Adhoc events the worker could not assign. The worker writes it and propertyChange reads it
	 * on the notifying thread, so both sides lock on this set.
	 */
	private final Set<RecordingStudioEvent> m_unassignedAdhocEvents = new HashSet<RecordingStudioEvent>();
	/**
	 * Unbounded queue that hands work from listener callbacks to the worker thread, so put never
	 * waits for space.
	 */
	private final LinkedBlockingQueue<WorkItem> m_workerQueue = new LinkedBlockingQueue<AdhocEventAssignmentJob.WorkItem>();

	private final EventList<RecordingStudioEvent> m_events;
	private final MonitorResourceProvider m_monitorResourceProvider;
	private final EventViewerPanel m_eventViewer;
	private final IWorkbenchWindow m_workbenchWindow;
	private Thread m_workerThread;
	private boolean m_started;
	/**
	 * Found lazily from the monitor configuration view and cached once found; stays null while
	 * that view cannot be found.
	 */
	private MonitorStateModel m_monitorModel;
	private final MessageModificationsStore m_modificationsStore;

	public AdhocEventAssignmentJob(final EventViewerPanel eventViewer, final IWorkbenchWindow workbenchWindow, final EventList<RecordingStudioEvent> events, final IApplicationModel appModel, final MessageModificationsStore modificationsStore) {
		m_eventViewer = eventViewer;
		m_workbenchWindow = workbenchWindow;
		m_events = events;
		m_modificationsStore = modificationsStore;
		m_monitorResourceProvider = new MonitorResourceProvider(appModel);
	}

	/**
	 * Calls stop first, so a repeated start tears down the previous worker and listeners before
	 * adding new ones.
	 */
	public void start() {
		stop();

		m_started = true;
		m_workerThread = new Thread(new WorkerRunnable(), GHMessages.AdhocEventAssignmentJob_adhocAssignmentThread);
		m_workerThread.start();
		m_events.addListEventListener(this);
		m_monitorResourceProvider.start(this);

		// This runs after the provider has filled its caches, because X_addToWorkQueue only queues
		// events whose monitor id is already in the adhoc cache.
		for ( final RecordingStudioEvent event : m_events ) {
			X_addToWorkQueue(event, null);
		}
	}

	/**
	 * Does nothing unless started. The interrupt wakes the worker from take() so it returns,
	 * queued work is dropped, and the provider clears its caches.
	 */
	public void stop() {
		if ( m_started ) {
			m_workerThread.interrupt();
			m_workerThread = null;

			m_workerQueue.clear();

			m_events.removeListEventListener(this);
			m_monitorResourceProvider.stop(this);

			m_started = false;
		}
	}

	@Override
	public void listChanged(final ListEvent<RecordingStudioEvent> event) {
		// Only inserts are acted on; events removed from the list are filtered out later by the
		// worker's contains check.
		while ( event.hasNext() ) {
			event.next();
			switch ( event.getType() ) {
			case ListEvent.INSERT:
				final RecordingStudioEvent rse = event.getSourceList().get(event.getIndex());
				X_addToWorkQueue(rse, null);
				break;
			}
		}
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		final String propName = evt.getPropertyName();
		// ADHOC_ADDED and ADHOC_UPDATED are ignored here; only a new or changed operation can give
		// waiting events a new match.
		if ( MonitorResourceProvider.OPERATION_ADDED.equals(propName) || MonitorResourceProvider.OPERATION_UPDATED.equals(propName) ) {
			//Just check specified operation
			final MessagingOperationDefinition specifiedMatch = (MessagingOperationDefinition) evt.getNewValue();
			// Requeues every unassigned event against just the new operation. For example, 3
			// waiting events and one added operation give 3 work items that each check only that
			// operation.
			synchronized ( m_unassignedAdhocEvents ) {
				for ( final RecordingStudioEvent adhocEvent : m_unassignedAdhocEvents ) {
					X_addToWorkQueue(adhocEvent, specifiedMatch);
				}
			}
		}
	}


	//////////////////// Private inner classes ////////////////////

	private static class WorkItem {

		private final RecordingStudioEvent m_adhocEvent;
		/**
		 * Null means the worker tries every known operation instead of this one.
		 */
		private final MessagingOperationDefinition m_specifiedMatch;

		public WorkItem(final RecordingStudioEvent adhocEvent, final MessagingOperationDefinition specifiedMatch) {
			m_adhocEvent = adhocEvent;
			m_specifiedMatch = specifiedMatch;
		}

	}

	private class WorkerRunnable implements Runnable {

		@Override
		public void run() {
			while ( m_started ) {
				try {
					final WorkItem workItem = m_workerQueue.take();
					if ( workItem != null ) {
						final RecordingStudioEvent adhocEvent = workItem.m_adhocEvent;
						// Skips events removed since they were queued. It also skips events
						// already reassigned, because their monitor id is now an operation id that
						// is not in the adhoc cache.
						if ( m_events.contains(adhocEvent) && m_monitorResourceProvider.isAdhocMonitor(adhocEvent.getMonitorId()) ) {
							boolean assigned = false;
							final MessagingOperationDefinition specifiedMatch = workItem.m_specifiedMatch;
							if ( specifiedMatch == null ) {
								//Check all operations
								for ( final MessagingOperationDefinition operation : m_monitorResourceProvider.getOperations() ) {
									// getOperations yields a null entry when the current operation
									// id is no longer cached.
									if ( operation == null ) {
										continue;
									}
									assigned = X_assignOperation(adhocEvent, operation);
									if ( assigned ) {
										break;
									}
								}
							}
							else {
								assigned = X_assignOperation(adhocEvent, specifiedMatch);
							}

							// An assigned event leaves the retry set and an unmatched one joins
							// it, so later operation changes only revisit events that still need a
							// home.
							synchronized ( m_unassignedAdhocEvents ) {
								if ( assigned ) {
									m_unassignedAdhocEvents.remove(adhocEvent);
								}
								else {
									m_unassignedAdhocEvents.add(adhocEvent);
								}
							}
						}
					}
				}
				catch ( final InterruptedException e ) {
					return;
				}
			}
		}

		/**
		 * On a match, moves the sequenced messages from the adhoc monitor id to the operation id
		 * and relabels the event. It then adds the operation to the monitor model if the view is
		 * open, resets the viewer selection, and makes the operation current so later searches try
		 * it first.
		 */
		private boolean X_assignOperation(final RecordingStudioEvent adhocEvent, final MessagingOperationDefinition operation) {
			final boolean ret = X_match(adhocEvent, operation);
			if ( ret ) {
				//Reassign the adhoc messages to this operation
				final String operationId = operation.getID();
				MessageSequencer.INSTANCE.move(adhocEvent.getMonitorId(), operationId);
				adhocEvent.setMonitorId(operationId);

				final MonitorStateModel monitorModel = X_getMonitorModel();
				if ( monitorModel != null ) {
					monitorModel.add(operationId);
				}
				m_eventViewer.resetSelection();

				m_monitorResourceProvider.setCurrentOperationId(operationId);
			}
			return ret;
		}

		/**
		 * A match needs both the resource check (transport, formatters, monitor config) and the
		 * schema check.
		 */
		private boolean X_match(final RecordingStudioEvent adhocEvent, final MessagingOperationDefinition operation) {
			final AdhocMonitorResource adhoc = m_monitorResourceProvider.getAdhocMonitor(adhocEvent.getMonitorId());

			//Match the resources
			if ( MonitorResourceMatcher.match(adhoc, operation) ) {
				//Match the schemas
				return X_matchSchemas(adhocEvent, operation);
			}
			return false;
		}

		/**
		 * Compares payload 0's schema and root with those derived from the event, calling Utils
		 * once with true and once with false. StringUtils.equals treats two nulls as equal, so a
		 * null schema and root on both sides count as a match.
		 */
		private boolean X_matchSchemas(final RecordingStudioEvent adhocEvent, final MessagingOperationDefinition operation) {
			final MEPProperties props = operation.getProperties();
			final String schemaId = props.getPayload(0).getSchema();
			final String rootId = props.getPayload(0).getRoot();

			//Try both sides
			PairValue<String, String> value = Utils.getSchemaNameAndRoot(operation.getProject(), adhocEvent, true, m_modificationsStore);
			if ( StringUtils.equals(schemaId, value.getFirst()) && StringUtils.equals(rootId, value.getSecond()) ) {
				return true;
			}

			value = Utils.getSchemaNameAndRoot(operation.getProject(), adhocEvent, false, m_modificationsStore);
			if ( StringUtils.equals(schemaId, value.getFirst()) && StringUtils.equals(rootId, value.getSecond()) ) {
				return true;
			}

			return false;
		}

	}


	/**
	 * The lookup repeats on each call until the view is found. After that the cached model is
	 * returned.
	 */
	private MonitorStateModel X_getMonitorModel() {
		if ( m_monitorModel == null ) {
			final MonitorConfigViewPart monitor = (MonitorConfigViewPart) m_workbenchWindow.getActivePage().findView("_com.talnoro.ghTester.recordingstudio.monitorconfigview");
			if ( monitor != null ) {
				m_monitorModel = monitor.getMonitorStateModel();
			}
		}
		return m_monitorModel;
	}

	/**
	 * Events not on an adhoc monitor are never queued. An interrupt during put is swallowed and
	 * that item is dropped.
	 */
	private void X_addToWorkQueue(final RecordingStudioEvent event, final MessagingOperationDefinition specifiedMatch) {
		if ( m_monitorResourceProvider.isAdhocMonitor(event.getMonitorId()) ) {
			try {
				m_workerQueue.put(new WorkItem(event, specifiedMatch));
			}
			catch ( final InterruptedException e ) {
			}
		}
	}

}
