/*
 * Holds the operation type and path of one data model action and converts them to and from a named
 * Config child. The type starts as INSERT and the path starts as null. saveState adds a new child
 * to the given config on each call. restoreState changes nothing when no such child exists.
 */
package com.talnoro.ghTester.datamodel.runtime.action;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;

public class DataModelActionProperties implements ConfigSerializable {
    private static final String CONFIG          = "data_model_action_properties";

    /**
     * These keys also serve as log entry names in DataModelAction.
     */
    static final String         TYPE            = "type";                        //$NON-NLS-1$
    static final String         PATH            = "path";                               //$NON-NLS-1$

    private DataModelActionType m_type          = DataModelActionType.INSERT;
    private String              m_path;

    DataModelActionProperties() {
    }

    public DataModelActionType getType() {
        return m_type;
    }

    public String getPath() {
        return m_path;
    }

    public void setType(final DataModelActionType type) {
        m_type = type;
    }

    public void setPath(final String path) {
        this.m_path = path;
    }

    @Override
    public void saveState(final Config config) {
        final Config c = config.createNew(CONFIG);
        c.set(TYPE, m_type);
        c.set(PATH, m_path);

        config.addChild(c);
    }

    @Override
    public final void restoreState(final Config config) {
        final Config actionsConfig = config.getChild(CONFIG);

        if (actionsConfig != null) {
            // INSERT is the default passed to getEnum and is used when no stored type is returned.
            m_type          = actionsConfig.getEnum(DataModelActionType.class, TYPE, DataModelActionType.INSERT);
            m_path          = actionsConfig.getString(PATH);
        }
    }
}
