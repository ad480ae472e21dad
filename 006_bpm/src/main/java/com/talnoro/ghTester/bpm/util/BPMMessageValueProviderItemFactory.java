/*
 * Builds a formatted envelope from the properties of a retrieve task or retrieve case definition,
 * marked with the iprocess formatter ID so the BPM message formatter is the one attached. Any
 * other definition, including null, yields null.
 */
package com.talnoro.ghTester.bpm.util;

import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.FormattedEnvelopes;
import com.talnoro.ghTester.bpm.action.RetrieveCaseActionDefinition;
import com.talnoro.ghTester.bpm.action.RetrieveTaskActionDefinition;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.repair.action.FormattedEnvelopeFactory;

/**
 *
 * Factory class used to get all BPM FormattedEnvelopables
 *
 */
public class BPMMessageValueProviderItemFactory implements FormattedEnvelopeFactory {

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.repair.action.FormattedEnvelopeFactory#createFormattedEnvelope(com.talnoro.ghTester.gui.ActionDefinition)
     */
    @Override
    public FormattedEnvelope createFormattedEnvelope(ActionDefinition actionDefinition) {
        // The two definition types share no type in this code that exposes getProperties, so each
        // branch needs its own cast.
        if (actionDefinition instanceof RetrieveTaskActionDefinition) {
            return FormattedEnvelopes.create(((RetrieveTaskActionDefinition) actionDefinition).getProperties(), BPMMessageFormatter.FORMATTER_ID);
        }
        if (actionDefinition instanceof RetrieveCaseActionDefinition) {
            return FormattedEnvelopes.create(((RetrieveCaseActionDefinition) actionDefinition).getProperties(), BPMMessageFormatter.FORMATTER_ID);
        }

        // Callers must handle this null, which also covers a null argument.
        return null;
    }
}
