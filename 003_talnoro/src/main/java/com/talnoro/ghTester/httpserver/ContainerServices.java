package com.talnoro.ghTester.httpserver;

import com.talnoro.config.Config;
import com.talnoro.webserver.POSTProcessor;

public interface ContainerServices {
	/**
	 * Adds a POST processor to the server. This method will typically be called
	 * by the container in order to start receiving POSTed probe messages.
	 *
	 * @param postProcessor
	 *            the POST processor
	 * @return true if the POST processor was added successfully, false if it
	 *         was not added. false will be returned if the server is not
	 *         running.
	 */
	boolean addPOSTProcessor(POSTProcessor postProcessor);

	/**
	 * Removes a POST processor from the server. This method should be called by
	 * the container in order to stop receiving POSTed probe messages.
	 *
	 * @param postProcessor
	 *            the POST processor to remove
	 * @return true if the POST processor was removed successfully, false if not
	 */
	boolean removePOSTProcessor(POSTProcessor postProcessor);

	/**
	 * Adds the run-time configuration information associated with the probe
	 * with the given identifier. This information will be used by the server
	 * when a ProbeConfig request is received with that ID.
	 *
	 * @param id
	 *            the id of the probe
	 * @param config
	 *            the run-time config for the probe
	 */
	void addProbeConfig(final String id, final Config config);

	/**
	 * Removes the config for a given probe: this should generally be done when
	 * the probe is terminated so that it is no longer accessible.
	 *
	 * @param id
	 *            the id of the probe
	 */
	void removeProbeConfig(final String id);

	/**
	 * @return <code>true</code> if the server is currently running and able to
	 *         accept connections
	 */
	boolean isAvailable();
}
