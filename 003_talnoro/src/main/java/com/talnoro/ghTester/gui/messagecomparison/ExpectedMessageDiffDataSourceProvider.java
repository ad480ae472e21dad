package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.ActionDefinition;

/**
 * Provides and persists the expected message of an action definition for an
 * {@link ExpectedMessageDiffDataSource}.
 */
public interface ExpectedMessageDiffDataSourceProvider<T extends ActionDefinition> {
    /**
     * @param action The owning action.
     * @return The formatted envelope we display the comparison with.
     */
    FormattedEnvelope createExpected(T action);

    /**
     * Called when the user requests saving the received node back into the definition.
     *
     * @param action The owning action.
     * @param mfn The received data.
     * @return true if and only if the persistence was successful. Given a return value of false,
     * the containing test is not saved.
     */
    boolean handlePersist(T action, Envelope<MessageFieldNode> mfn);
}
