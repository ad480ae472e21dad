/*
 * Base for property handlers: setProperties runs the subclass hook and merges the entries it
 * reports as handled into one map, which getProperties copies out under the same lock.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.properties;

import java.util.HashMap;
import java.util.Map;

public abstract class DefaultPropertyHandler implements PropertyHandler {

    private final Map<String, Object> handledProperties = new HashMap<>();

    @Override
    public final void setProperties(Map<String, Object> inputProperties) {
        Map<String, Object> handledProps = doSetProperties(inputProperties);
        // Null or empty results change nothing; a repeated key keeps its newest value.
        if (handledProps != null && !handledProps.isEmpty()) {
            synchronized (handledProperties) {
                handledProperties.putAll(handledProps);
            }
        }
    }

    @Override
    public final Map<String, Object> getProperties() {
        synchronized (handledProperties) {
            return new HashMap<>(handledProperties);
        }
    }

    protected abstract Map<String, Object> doSetProperties(Map<String, Object> inputProperties);
}
