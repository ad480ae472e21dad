package com.talnoro.ghTester.recordingstudio.model;

/**
 * This interface can be used to add additional requirements for two recorded events to be associated together.
 * For example this could be used to associate two events only if the value of an xpath expression on both events
 * match.
 */
public interface CorrelationValueMatcher {
    
    /**
     * Returns true only when the two events satisfy this extra requirement.
     */
    boolean matches( RecordingStudioEvent event, RecordingStudioEvent otherEvent );

}
