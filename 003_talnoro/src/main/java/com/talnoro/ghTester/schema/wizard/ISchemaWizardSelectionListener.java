package com.talnoro.ghTester.schema.wizard;

/**
 * Listener to get informed if selection in a wizard has been made.
 */
public interface ISchemaWizardSelectionListener {
    /**
     * @return true if a selection event is allowed 
     */
    public boolean allowNewSelection();
    
    /**
     * Called if something has been selected in the wizard panel component.
     */
    public void selectionMade();
}
