/*
 * Defines three stub styles, each pairing a display name and description from the message bundle
 * with a flag that says whether the style is threaded. The two one-to-one styles are threaded and
 * many-to-one is not.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;

/**
 * Defines the StubStyle that can be used (what sort of stub are we talking?)
 */
public enum StubStyle {
    ONE_TO_ONE(GHMessages.StubStyle_oneToOneNoLooping, GHMessages.StubStyle_forEachNew, true),
    ONE_TO_ONE_LOOPING(GHMessages.StubStyle_oneToOneLooping, GHMessages.StubStyle_aThreadAssigned, true),
    MANY_TO_ONE(GHMessages.StubStyle_manyToOne, GHMessages.StubStyle_ifThisStyle, false); 

    private final String m_name;

    private final String m_description;

    /**
     * Set per constant through the constructor and read back through isStyleThreaded.
     */
    private final boolean m_isThreaded;

    StubStyle(String name, String description, boolean isThreaded) {
        m_name = name;
        m_description = description;
        m_isThreaded = isThreaded;
    }
    
    public String getName() {
        return m_name;
    }

    public String getDescription() {
        return m_description;
    }
    
    public boolean isStyleThreaded() {
        return m_isThreaded;
    }
}
