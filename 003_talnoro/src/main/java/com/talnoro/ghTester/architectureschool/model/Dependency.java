/*
 * Pair of resource IDs recording a dependency that runs from one resource to another; both IDs are
 * stored as given and never change.
 */
package com.talnoro.ghTester.architectureschool.model;

public class Dependency
{
    private final String m_fromResourceID;
    private final String m_toResourceID;

    public Dependency( String fromResourceID, String toResourceID )
    {
        m_fromResourceID = fromResourceID;
        m_toResourceID = toResourceID;
    }

    public String getFromResourceID()
    {
        return m_fromResourceID;
    }

    public String getToResourceID()
    {
        return m_toResourceID;
    }
}
