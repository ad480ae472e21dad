package com.talnoro.ghTester.runtime.actions;

/**
 * descriptor for module definitions that are user facing.
 */
public interface ActionDefinitionDescriptor {

    /**
     * Returns a descriptor which is suitable for displaying on a UI to a tech
     * user.
     */
    String getTechnicalDescription();

    /**
     * Returns a descriptor which is suitable for displaying on a UI to a
     * business user.
     */
    String getBusinessDescription();

    /**
     * Returns string that represents the displayed type. e.g. Context Function,
     * Test Function, Assert etc
     * @return the display type
     */
    String getDisplayType();

    /**
     * Returns the functional id for this action.
     * @return the id
     */
    String getID();

    /**
     * Log type of the action. AbstractDecisionAction opens a log span only when this is non-null.
     */
    String getLogType();
}
