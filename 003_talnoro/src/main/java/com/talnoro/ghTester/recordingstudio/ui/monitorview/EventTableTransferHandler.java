/*
 * Makes the monitor's event table a copy-only drag source. Each export builds an
 * EventsTransferable from the selection provider, project and modification store kept here, and
 * any drop onto the table is refused.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import ca.odell.glazedlists.SortedList;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.EventSelectionProvider;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Function - provide drag source functionality. Drop action is not available.
 */
@SuppressWarnings("serial")
public class EventTableTransferHandler extends TransferHandler {

	private final EventSelectionProvider eventViewer;
	private final Project project;
	private final MessageModificationsStore modificationStore;

	public EventTableTransferHandler(final SortedList<RecordingStudioEvent> sortedEventList, EventSelectionProvider eventViewer, Project project,
	                                 final MessageModificationsStore modificationStore) {
		this.eventViewer = eventViewer;
		this.project = project;
		this.modificationStore = modificationStore;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		// A new transferable is built for each export, and its constructor reads the selection at
		// that moment, so it copies what was selected when the drag or copy began.
		return new EventsTransferable(eventViewer, project, modificationStore);
	}
	
	@Override
	public int getSourceActions(JComponent c) {
		// Only COPY is offered, so drop targets cannot ask to move the events out of the table.
		return TransferHandler.COPY;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		return false;
	}
	
}
