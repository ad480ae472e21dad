package com.talnoro.ghTester.spiplugins.transport;

import com.talnoro.config.Config;
import com.ibm.rational.rit.spi.transport.preferences.Properties;

/**
 * Converts an {@link Config} to a {@link Properties}
 *
 */
public class ConfigToProperties implements Properties {
    private final Config config;

    private ConfigToProperties(final Config config) {
        this.config = config;
    }

    /**
     * Creates a {@link Properties} instance which reads it's values from
     *
     * <pre>
     *  &lt;config&gt;
     *     &lt;fields&gt;
     *        &lt;config&gt;
     *           &lt;fieldName&gt;&lt;/fieldName&gt;
     *           &lt;value&gt;&lt;/value&gt;
     *        &lt;/config&gt;
     *        .....
     *        &lt;config&gt;
     *           &lt;fieldName&gt;&lt;/fieldName&gt;
     *           &lt;value&gt;&lt;/value&gt;
     *        &lt;/config&gt;
     *        .....
     *     &lt;/fields&gt;
     *  &lt;/config&gt;
     * </pre>
     *
     * @param config the persisted state from a {@link PropertiesEditor}
     * @return the {@link Properties} backed by the config
     */
    public static ConfigToProperties create(Config config) {
        // The config is kept as is, so later changes to it show in later lookups.
        return new ConfigToProperties(config);
    }

    /**
     * {@inheritDoc}
     */
    public String getValue(String propertyName) {
        // Matches the layout DynamicA3GUIPane.saveState writes. The scan is linear and runs on
        // every call; with duplicate names the first entry wins.
        final Config fields = config.getChild("fields");
        if (fields != null) {
            for (Config field : fields.getChildren()) {
                // A null propertyName throws NullPointerException here once any field exists.
                if (propertyName.equals(field.getString("fieldName"))) {
                    return field.getString("value");
                }
            }
        }
        // Also reached when there is no "fields" child at all.
        return null;
    }

}
