package com.talnoro.ghTester.gui.decision;

import com.talnoro.config.Config;

/**
 * Utility methods which may be useful for implementation of
 * {@link DecisionPropertiesImplementation}.
 */
public class DecisionPropertiesImplementations {

    private static final String ATTRIBUTE_INTENT = "intent";

    public static void restoreState(DecisionPropertiesData data, Config config) {
        // Uses the same "intent" key as DecisionProperties, so both read each other's saved
        // intent.
        data.setIntent(config.getString(ATTRIBUTE_INTENT));
    }

    public static void saveStart(DecisionPropertiesData data, Config config) {
        // Written under the key read by restoreState above.
        config.set(ATTRIBUTE_INTENT, data.getIntent());
    }
}
