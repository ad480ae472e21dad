package com.talnoro.ghTester.recordingstudio.serialisation;

import com.talnoro.config.Config;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResource;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;

import java.util.Collection;

/**
 * Used in two steps. loadMonitorsFromConfig reads a recording's monitor list into the importer,
 * and importLoadedMonitorsIntoModel later adds the monitors to a model. Nothing reaches a model or
 * project before the second call.
 */
public interface IMonitorImporter {
	/**
	 * Reads the information stored in a recording consistent with the
	 * requirements of this state importer.
	 * 
	 * @param config
	 *            the stored information that should be read.
	 */
	void loadMonitorsFromConfig(Config config);

	/**
	 * Gets the monitors stored inside this monitor importer and adds them into
	 * the destination state model.
	 * <p>
	 * importLoadedMonitorsIntoModel() should only be called once the project
	 * context the monitors model is to be imported into is ready.
	 * 
	 * @param destinationModel
	 *            The model to import monitors into.
	 * @param addAll
	 *            The project must contain an adhoc monitor matching the ID of
	 *            the monitor entry. If this is not met:
	 *            <ul>
	 *            <li>if addAll is true: the monitor will be added as a new
	 *            adhoc monitor.
	 *            <li>if addAll is false: the monitor will be imported as a
	 *            'feeder' (an entry pointing to a monitor that doesn't exist).
	 *            </ul>
	 *
	 */
	void importLoadedMonitorsIntoModel(MonitorStateModel destinationModel, final boolean addAll);

	/**
	 * Gets a collection of all temporary monitors that have been created as a
	 * part of this state importer.
	 */
	Collection<AdhocMonitorResource> getTemporaryLoadedMonitors();

}
