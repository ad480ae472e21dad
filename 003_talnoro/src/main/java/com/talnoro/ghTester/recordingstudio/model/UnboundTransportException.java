/*
 * Provider exception for a logical transport that has no runtime binding, with a message naming
 * the model item found for the logical id.
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.nls.GHMessages;

import java.text.MessageFormat;

public class UnboundTransportException extends OperationMonitorProviderException {
    public UnboundTransportException(final IApplicationModel model, final String logicalId) {
        super(MessageFormat.format(GHMessages.UnboundTransportException_message, model.getItem(logicalId).getName()));
    }
}
