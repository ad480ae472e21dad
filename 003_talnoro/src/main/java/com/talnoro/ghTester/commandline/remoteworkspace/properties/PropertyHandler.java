package com.talnoro.ghTester.commandline.remoteworkspace.properties;

import java.util.Map;

/**
 * Handles properties.
 *
 */
public interface PropertyHandler {
    /**
     * Sets a number of properties on this handler.
     *
     * @param properties the properties to set
     */
    void setProperties(Map<String, Object> properties);

    /**
     * Returns the properties handled by this handler.
     *
     * @return the properties handled by this handler
     */
    Map<String, Object> getProperties();
}
