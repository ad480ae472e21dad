package com.talnoro.ghTester.toolbox;

import javax.swing.ImageIcon;

/**
 * An entry that can be added to the top level functionality toolbox.
 */
public interface ToolboxEntry {
    /**
     * @return the icon to present for the capability
     */
    ImageIcon getIcon();

    /**
     * @return brief textual description of the capability
     */
    String getDescription();

    /**
     * Performs the capability of this entry.
     */
    void execute();

    /**
     * @return true if the capability is deprecated
     */
    boolean isDeprecated();
}
