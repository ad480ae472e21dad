package com.talnoro.ghTester.gui;

/**
 * Defines a interface for listening to UserInteractionPanel changes. 
 */
public interface UserInteractionPanelListener {
    
    /**
     * Called after any edit in the panel, before saveChanges writes it to the properties.
     */
    void userInteractionPanelChanged();

}
