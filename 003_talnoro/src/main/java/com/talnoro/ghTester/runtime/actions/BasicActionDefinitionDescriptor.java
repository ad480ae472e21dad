/*
 * Holds four fixed strings for an ActionDefinitionDescriptor. getLogType always returns null, so
 * AbstractDecisionAction never opens a log span for an action that uses this descriptor.
 */
package com.talnoro.ghTester.runtime.actions;

/**
 * Very basic implementation only really used where they descriptor actually has
 * very little content.
 */
public class BasicActionDefinitionDescriptor implements ActionDefinitionDescriptor {

    private final String m_technicalDescription;
    private final String m_businessDescription;
    private final String m_displayType;
    private final String m_id;

    public BasicActionDefinitionDescriptor(String id, String technicalDescription, String businessDescription, String displayType) {
        m_id = id;
        m_technicalDescription = technicalDescription;
        m_businessDescription = businessDescription;
        m_displayType = displayType;
    }

    /**
     * The title goes into the technical description; the id, business description and display type
     * stay null.
     */
    public BasicActionDefinitionDescriptor(String title) {
        this(null, title, null, null);
    }

    @Override
    public String getTechnicalDescription() {
        return m_technicalDescription;
    }

    @Override
    public String getBusinessDescription() {
        return m_businessDescription;
    }

    @Override
    public String getDisplayType() {
        return m_displayType;
    }

    @Override
    public String getID() {
        return m_id;
    }

    /**
     * Always null, so there is no log type whatever was passed to the constructor.
     */
    @Override
    public String getLogType() {
        return null;
    }
}
