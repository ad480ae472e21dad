package com.talnoro.ghTester.gui.wizards.schema;

/**
 * A listener for selection events of a schema wizard selection component,
 * which may also veto a change of the selection before it is performed.
 *
 * @see ISchemaWizardSelectionComponent
 */
public interface ISchemaWizardSelectionListener {

    /**
     * Called when a selection has been made within the selection provider.
     */
    void selectionMade();

    /**
     * Called before the selection is about to be changed, thereby allowing the
     * implementor to enforce any clean up operation as required.
     *
     * @return <code>true</code> if the current operation may continue
     */
    boolean allowNewSelection();

}
