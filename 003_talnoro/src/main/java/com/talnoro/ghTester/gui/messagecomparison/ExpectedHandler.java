package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.ghTester.gui.ActionDefinition;

/**
 * Handles methods related to the expected envelope.
 *
 * @param <T>
 *            the <code>ActionDefinition</code> type
 *
 */
public interface ExpectedHandler<T extends ActionDefinition> {

    /**
     * Returns the expected {@link FormattedEnvelope}.
     *
     * @return the FormattedEnvelope
     */
    FormattedEnvelope getExpected();

    /**
     * Whether the data source has new changes since last save.
     *
     * @return <code>true</code> if there are unsaved changes
     */
    boolean hasChanged();

    /**
     * Flags changes that have been made to the content.
     */
    void flagChanged();

    /**
     * Method to determine if the expected node of the data source can be modified iff the received node is also modified.
     * @return <code>true</code> if modifying the received node may affect the expected node; <code>false</code> otherwise.
     */
    boolean isPublisher();

    /**
     * Updates the action definition with the Expected node from the source type.
     */
    void updateActionDefinition();

    /**
     * Return the {@link ActionDefinition} that the data source receives the
     * expected node from.
     *
     * @return the ActionDefinition
     */
    T getActionDefinition();

    /**
     * @return whether the expected of this can be repaired when a delta is received.
     */
    boolean isRepairable();
}
