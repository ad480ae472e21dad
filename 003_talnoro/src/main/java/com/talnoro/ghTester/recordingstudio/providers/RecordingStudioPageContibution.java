package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;

import java.awt.Component;

/**
 * Contributes a component, and a step that applies its changes, to a recording studio page below
 * the colour chooser.
 */
public interface RecordingStudioPageContibution {

    /**
     * Asks for the recording studio page contribution.
     *
     * @return The GUI for this recording studio page contribution.
     */
    Component getComponent(InfrastructureComponentEditor viewer);

    /**
     * Applies any GUI changes into the
     * {@link InfrastructureComponentEditor#getResource() viewer resource}.
     */
    void applyChanges();

}
