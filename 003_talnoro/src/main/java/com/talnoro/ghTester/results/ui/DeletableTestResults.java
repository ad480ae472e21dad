package com.talnoro.ghTester.results.ui;

import java.awt.Component;
import java.util.Collection;

/**
 * A set of stored test results offered for deletion, with the texts, component and IDs that
 * describe it.
 */
public interface DeletableTestResults {

    /** @return the title */
    String getTitle();
    
    /** @return a description */
    String getDescription();
    
    /** @return a message intended for the user, conveying
     * that the action should be applied to all affected resources
     */
    String getAllResourcesMessage();
    
    /** @return the deletion type */
    DeletableResultType getType();
    
    /** @return true if the requested result is affected by the archiving policy.
     */
    boolean effectedByArchivePolicy();
    
    /** @return the component that represents the result.
     */
    Component getComponent();
    
    /**
     * @return The resource ID that this deletable test result concerns.
     */
    String getResourceId();
    
    /**
     * @return all of the execution IDs.
     */
    Collection<Object> getExecutionIds();

    void resetView();

    /**
     * The kinds of result a deletion can apply to.
     */
    public static enum DeletableResultType {
        Suite,
        Stub
    }
}
