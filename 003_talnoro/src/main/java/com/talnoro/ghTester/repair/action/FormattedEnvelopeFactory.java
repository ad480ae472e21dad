/*
 * Builds the expected formatted envelope for an action definition.
 */
package com.talnoro.ghTester.repair.action;

import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.ghTester.gui.ActionDefinition;

public interface FormattedEnvelopeFactory {
    FormattedEnvelope createFormattedEnvelope(ActionDefinition sad);
}
