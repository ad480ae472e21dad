package com.talnoro.ghTester.component.model;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEventProperties;
import com.talnoro.utils.throwable.GHException;

/**
 * A 'Recordable' is something that can be used to populate an action.
 */

public interface Recordable {

    /**
     * Project, endpoint properties and process settings that the Recordable supplies when
     * populating an action definition.
     */
    Project getProject();

    MEPProperties getProperties();

    ProcessProperties getProcessProperties();

    String getID();

    String getColorString();

    /**
     * Populate the given action definition from this Recordable.
     * 
     * @param ad
     *            the action definition to populate.
     * @param consumerConfig
     *            configuration for consumer.
     * @param isFunctional
     *            true if creating a functional test.
     * @param resourceFilenameGenerator
     *            recording studio event properties.
     */
    void populateAction( ActionDefinition ad, A3MsgNode consumerConfig, boolean isFunctional, RecordingStudioEventProperties resourceFilenameGenerator ) throws GHException ;
}
