package com.talnoro.ghTester.gui;

/**
 * Implemented by editors whose resource needs to support actions.
 * Managing actions typically means editors need to be opened and tracked
 */
public interface ActionDefinitionContainerEditor {

    /**
     * Open an editor for the action having the given ID.
     *
     * @param actionID The action's ID.
     */
    void showEditor(String actionID);
    
    /**
     * Open an editor for the action having the given ID and arbitrary data.
     * Some editors require context to be set when opened e.g. indicate what part of a resource needs to be displayed; 
     * the data parameter is a way to carry this context.
     *
     * @param actionID The action's ID.
     * @param data the arbitrary data required by the editor
     */
    void showEditor(String actionID, Object data);
  	
    /**
     * Is an editor open for the given ActionDefinition?
     */
    boolean isEditorOpen(ActionDefinition def);
    
    /**
     * Get the open editor for the action having the given ID
     * 
     * @param actionID The action's ID.
     * @return The open editor.
     */
    ActionEditor<?> getOpenEditor(String actionID);
}
