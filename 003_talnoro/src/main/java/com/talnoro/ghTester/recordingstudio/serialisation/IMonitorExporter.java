package com.talnoro.ghTester.recordingstudio.serialisation;

import com.talnoro.config.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

/**
 * Interface defining generic methods for storing a list of monitors in export form
 */
public interface IMonitorExporter {
	
	/**
	 * Add the supplied monitors to the set of monitors which will be exported.
	 * 
	 * @param monitorIds a list of monitor IDs
	 */
	public void addMonitors(Collection<String> monitorIds);
	
	/**
	 * Reset the state of the state exporter to that when it was first created.
	 * <p>
	 * This will remove any monitors that have been added to it.
	 */
	public void reset();
	
	/**
	 * Writes the stored monitor information into the requested output stream.
	 * 
	 * @param os the output stream to write the information to
	 */
	public void exportToStream(OutputStream os) throws IOException;

	/**
	 * Exports the stored monitor information to a config
	 * 
	 * @param destination 
	 * 		Config to export monitors to
	 * @throws IllegalArgumentException if the destination is null
	 */
	public void exportToConfig(Config destination);

}
