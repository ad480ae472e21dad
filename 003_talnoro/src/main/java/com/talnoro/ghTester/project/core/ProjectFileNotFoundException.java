package com.talnoro.ghTester.project.core;

/**
 * Provides an exception that identifies that no project file could be found.
 */
public class ProjectFileNotFoundException extends ProjectException
{
    /**
     * A distinct subtype lets callers tell an empty folder apart from other project load failures.
     */
    public ProjectFileNotFoundException( String message )
    {
        super( message );
    }

    public ProjectFileNotFoundException( String message, Throwable t )
    {
        super( message, t );
    }

    public ProjectFileNotFoundException( Throwable t )
    {
        super( t );
    }
}
