package com.talnoro.ghTester.suite.custom.model;

import javax.swing.Icon;

/**
 * Provides a description of a resource.
 */
public class ResourceDescriptor
{
    private final Icon m_icon;
    private final String m_text;

    /**
     * Protected so subclasses can read the id directly. All fields are set only in the
     * constructor.
     */
    protected final String m_resourceId;

    /**
     * Values are stored as given, with no null checks.
     */
    public ResourceDescriptor(final String text, final Icon icon, final String resourceId)
    {
        m_text = text;
        m_icon = icon;
        m_resourceId = resourceId;
    }

    /**
     * @return The icon associated with the resource
     */
    public Icon getIcon()
    {
        return m_icon;
    }

    /**
     * @return the resource text.
     */
    public String getText()
    {
        return m_text;
    }

    /**
     * @return the resource id.
     */
    public String getResourceId()
    {
        return m_resourceId;
    }

}
