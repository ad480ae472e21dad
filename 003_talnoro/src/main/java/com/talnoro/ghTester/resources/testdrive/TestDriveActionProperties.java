/*
 * Holds the TestDrive connection, script, data set and tracked fields chosen for a GUI interaction
 * action, and persists them in a Config tree. saveState writes the inherited state first, then
 * each non-null part as a named child of the given config. restoreState reads the same child names
 * back, creating any missing part first, so all four parts are non-null afterwards. The getters
 * return whatever was set or restored, which may be null before either happens.
 */
package com.talnoro.ghTester.resources.testdrive;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.ghTester.resources.gui.testdrive.TestDriveConnection;
import com.talnoro.ghTester.resources.guiinteraction.AbstractGUIIntegration;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionProperties;

/**
 * A property storage object for the action
 */
public class TestDriveActionProperties extends GUIInteractionActionProperties {

    /**
     * Child names under which each part is stored; saveState and restoreState must use the same
     * keys, or previously saved settings are no longer found.
     */
    private static final String CONNECTION_NAME = "connection"; //$NON-NLS-1$
    private static final String SCRIPT_NAME = "script"; //$NON-NLS-1$
    private static final String DATASET_NAME = "dataset"; //$NON-NLS-1$
    private static final String TRACKED_FIELDS_NAME = "trackedFields"; //$NON-NLS-1$

    private TestDriveConnection connection;
    private ScriptIdentifier script;
    private ScriptDataSet dataset;
    private ScriptTrackedFields trackedFields;

    public TestDriveActionProperties(AbstractGUIIntegration integration) {
        super(integration);
    }

    @Override
    public void saveState(Config config) {
        super.saveState(config);

        // Null parts are skipped, so a part that was never set leaves no child for restoreState to
        // find.
        if (connection != null) {
            Config c = connection.saveState(config);
            c.setName(CONNECTION_NAME);
            config.addChild(c);
        }

        if (script != null) {
            Config c = script.saveState(config);
            c.setName(SCRIPT_NAME);
            config.addChild(c);
        }

        if (dataset != null) {
            Config c = dataset.saveState(config);
            c.setName(DATASET_NAME);
            config.addChild(c);
        }

        if (trackedFields != null) {
            Config c = trackedFields.saveState(config);
            c.setName(TRACKED_FIELDS_NAME);
            config.addChild(c);
        }
    }

    @Override
    public void restoreState(Config config) {
        super.restoreState(config);

        // Existing objects are refilled rather than replaced, so references held elsewhere see the
        // restored values.
        if (connection == null) {
            connection = new TestDriveConnection();
        }
        connection.restoreState(config.getChild(CONNECTION_NAME));

        if (script == null) {
            script = new ScriptIdentifier();
        }
        script.restoreState(config.getChild(SCRIPT_NAME));

        if (dataset == null) {
            dataset = new ScriptDataSet();
        }
        dataset.restoreState(config.getChild(DATASET_NAME));

        if (trackedFields == null) {
            trackedFields = new ScriptTrackedFields();
        }
        trackedFields.restoreState(config.getChild(TRACKED_FIELDS_NAME));
    }

    public ScriptIdentifier getScript() {
        return script;
    }

    public void setScript(ScriptIdentifier script) {
        this.script = script;
    }

    public TestDriveConnection getConnection() {
        return connection;
    }

    public void setConnection(TestDriveConnection connection) {
        this.connection = connection;
    }


    public ScriptDataSet getDataset() {
        return dataset;
    }

    public void setDataset(ScriptDataSet dataset) {
        this.dataset = dataset;
    }

    public ScriptTrackedFields getTrackedFields() {
        return trackedFields;
    }

    public void setTrackedFields(ScriptTrackedFields trackedFields) {
        this.trackedFields = trackedFields;
    }

    /**
     * Requires trackedFields to have been set by setTrackedFields, setTrackedFieldMessage or
     * restoreState; otherwise this call throws NullPointerException.
     */
    public MessageFieldNode getTrackedFieldsMessage() {
       return trackedFields.getMessage();
    }

    /**
     * Creates the tracked-fields holder on demand, so a message can be set before any restore.
     */
    public void setTrackedFieldMessage(MessageFieldNode message) {
        if (trackedFields == null) {
            trackedFields = new ScriptTrackedFields();
        }
        trackedFields.setMessage(message);
    }

    /**
     * Returns false both when no holder exists and when the holder reports nothing tracked.
     */
    public boolean hasTrackedFields() {
        if (trackedFields != null && trackedFields.hasTrackedFields()) {
            return true;
        }
        return false;
    }
}
