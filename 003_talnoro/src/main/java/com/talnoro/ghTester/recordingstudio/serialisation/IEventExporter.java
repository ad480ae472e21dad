package com.talnoro.ghTester.recordingstudio.serialisation;

import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface defining a generic methods for exporting a list of RecordingStudioEvents to
 * an output stream.
 *
 */
public interface IEventExporter {
	
	/**
	 * Export a supplied list of RecordingStudioEvents into an output stream.
	 * <p>
	 * An IOException will be thrown should a problem occur while writing.
	 * <p>
	 * It is necessary to pass the tag data store here so that event messages
	 * can be exported as masked messages.
	 *  
	 * @param events the list of events to be written.
	 * @param tds the tag data store to be used when exporting a masked message for an event.
	 * @param monitor the progress monitor used to report progress and check for cancellation.
	 * @param os the output stream to write the events to.
	 */
	void exportToStream(List<RecordingStudioEvent> events, ProjectTagDataStore tds, IProgressMonitor monitor, OutputStream os) throws IOException;
	
}
