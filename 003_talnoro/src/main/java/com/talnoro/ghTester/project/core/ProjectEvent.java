/*
 * Describes a change to a Project, tagged with one of four kinds so that listeners can tell which
 * change happened.
 */
package com.talnoro.ghTester.project.core;

import java.util.EventObject;

public class ProjectEvent extends EventObject
{

    public enum Type
    {
        ENVIRONMENT_CHANGED, LOGON_CHANGE, SETTINGS_CHANGED, APP_MODEL_INITIALISED
    }

    private final Type m_type;

    public ProjectEvent( final Project source, final Type type )
    {
        super( source );
        this.m_type  = type;
    }

    public Type getType()
    {
        return m_type;
    }

    public Project getProject()
    {
        // This cast holds because the only constructor takes a Project as the source.
        return (Project)getSource();
    }

}
