package com.talnoro.ghTester.gui.wizards.schema;

/**
 * This interface allows a component such as the schema browser to be interacted
 * with by third party components that wish to undertake a specific action when
 * a selection has been made.
 */
public interface ISchemaWizardSelectionComponent {

    /**
     * Add a selection listener to the component.
     *
     * @param listener
     *            The listener to add.
     */
    void addSelectionListener(ISchemaWizardSelectionListener listener);

    /**
     * Remove a selection listener from the list. If it isn't already in the
     * list, then the method returns silently.
     *
     * @param listener
     *            The listener to remove.
     */
    void removeSelectionListener(ISchemaWizardSelectionListener listener);

}
