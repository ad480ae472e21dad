package com.talnoro.ghTester.httpserver;

import com.talnoro.config.Config;
import com.talnoro.webserver.POSTProcessor;

/**
 * A publicly accessible service for access to the underlying Tester HTTP Server.
 * 
 * If the server appears to be unavailable methods will return <code>false</code>. However in the
 * case of removeProbeConfig it will simply do nothing.
 * 
 */
public interface HTTPServices {
    /**
     * Add a POST processor.
     * 
     * @param postProcessor
     *            The POST processor to add.
     */
    boolean addPOSTProcessor(POSTProcessor postProcessor);

    /**
     * Remove a POST processor.
     * 
     * @param postProcessor
     *            The POST processor to remove.
     * @return Whether the processor was removed.
     */
    boolean removePOSTProcessor(POSTProcessor postProcessor);

    /**
     * Add a probe configuration.
     * 
     * @param applicationModelComponentID
     *            The application model component to which this probe configuration applies.
     *            Typically the Tester resource it represents (i.e a queue, topic, etc).
     * @param probeConfig
     *            The probe configuration.
     */
    void addProbeConfig(String applicationModelComponentID, Config probeConfig);

    /**
     * Remove a probe configuration.
     * 
     * @param applicationModelComponentID
     *            The application model component whose probe configuration is removed.
     */
    void removeProbeConfig(String applicationModelComponentID);
}
