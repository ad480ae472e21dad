package com.talnoro.ghTester.recordingstudio.serialisation;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.tags.TagDataStore;

import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * A class responsible for creating IEventExporter instances used
 * when serialising RecordingStudioEvent instances. Such instances are serialised
 * as part of a RecordingStudio recording.
 */
public class EventSerialiser {
	private static final String EVENT_LIST_CONFIG_STRING = "eventList";

	static final String RECORDING_STUDIO_EVENT_CONFIG_STRING = "recordingStudioEvent";
	static final String EVENT_CONFIG_STRING = "event";
	static final String TIMESTAMP_CONFIG_STRING = "timestamp";
	static final String RECEIVED_TIMESTAMP_CONFIG_STRING = "receivedTimestamp";
	static final String DESCRIPTION_CONFIG_STRING = "description";
	static final String ACTION_TYPE_CONFIG_STRING = "actionType";
	private static final String SEQUENCE_NUMBER_CONFIG_STRING = "sequenceNumber";
	static final String CORRELATION_VALUE_CONFIG_STRING = "correlationValue";

	private EventSerialiser() {
	}
	
	/**
	 * Create a new event list exporter, used to flush RecordingStudioEvents onto an output stream.
	 * <p>
	 * The events to be exported must be passed as a parameter in the exportToStream method call.
	 * <p>
	 * Once passed the exporter can be used multiple times to export different event lists onto different output streams.
	 * 
	 */
	public static IEventExporter createEventListExporter() {
		return new EventListExporter();
	}
	
	/**
	 * Implementation of IEventExporter which can export many events to an output stream.
	 */
	private static class EventListExporter implements IEventExporter {
		
		@Override
		public void exportToStream(final List<RecordingStudioEvent> events, ProjectTagDataStore tds,
				IProgressMonitor monitor, final OutputStream os) throws IOException {
			if (os == null) {
				throw new IllegalArgumentException("Output stream to export events to cannot be null.");
			}
			if (events == null) {
				return;
			}
			
			// The root element is written by hand around the separately saved event fragments. A
			// null list writes nothing at all, while an empty list writes only the open and close
			// tags.
			os.write(("<" + EVENT_LIST_CONFIG_STRING + ">").getBytes("UTF-8"));
			try {
				int count = 1;
				int size = events.size();
				for (RecordingStudioEvent event : events) {
					// The monitor must be non-null. Cancellation is checked before each event and
					// ends the export with OperationCanceledException.
					cancelledCheck(monitor);
					// count is 1-based, so the first of three events formats with arguments 1 and
					// 3.
					monitor.setTaskName(MessageFormat.format(GHMessages.EventListExporter_exportingRecordedEvent, count++, size));
					SimpleXMLConfig eventConfig = new SimpleXMLConfig();
					saveEventState(event, eventConfig, tds);
					os.write(eventConfig.saveToBytes(false));
					monitor.worked(1);
				}
			} finally {
				// In finally, so the list element is closed even when cancellation or a failed
				// event stops the loop part-way.
				os.write(("</" + EVENT_LIST_CONFIG_STRING + ">").getBytes("UTF-8"));
			}
		}
		
		/**
		 * Writes a recordingStudioEvent element holding monitorId and sequenceNumber, with an
		 * event child holding the timestamps, description, action type, correlation value and the
		 * message.
		 */
		private void saveEventState(final RecordingStudioEvent event, Config recordingStudioEventConfig, TagDataStore tds) {
			recordingStudioEventConfig.setName(RECORDING_STUDIO_EVENT_CONFIG_STRING);
			recordingStudioEventConfig.set(MonitorSerialiser.MONITOR_ID_CONFIG_STRING, event.getMonitorId());
			recordingStudioEventConfig.set(SEQUENCE_NUMBER_CONFIG_STRING, event.getSequenceNumber());
			Config eventConfig = recordingStudioEventConfig.createNew(EVENT_CONFIG_STRING);
			eventConfig.set(TIMESTAMP_CONFIG_STRING, event.getTimestamp());
			eventConfig.set(RECEIVED_TIMESTAMP_CONFIG_STRING, event.getReceivedTimestamp());
			eventConfig.set(DESCRIPTION_CONFIG_STRING, event.getDescription());
			eventConfig.set(ACTION_TYPE_CONFIG_STRING, event.getGHTesterActionType());
			eventConfig.set(CORRELATION_VALUE_CONFIG_STRING, event.getCorrelationValue());
			// The message config is created from the outer config but is added under the event
			// child.
			eventConfig.addChild(saveA3Message(event, recordingStudioEventConfig, tds));
			
			recordingStudioEventConfig.addChild(eventConfig);
		}

		private Config saveA3Message(RecordingStudioEvent event, Config messageConfig, TagDataStore tds) {
			// The message is taken from the masked node and resolved against the tag data store.
			A3Message a3Message = event.getMaskedA3MsgNode().toA3Message(tds, true);
			
			return a3Message.saveState(messageConfig.createNew(), false);
		}
		
		private void cancelledCheck(IProgressMonitor monitor) {
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		}
	}
}
