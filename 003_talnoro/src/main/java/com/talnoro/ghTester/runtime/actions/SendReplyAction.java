/*
 * Publishes a reply to a request message that was stored earlier in a task variable. doPublish
 * reads that request, fails if it is missing, and calls transport.sendReply with the built reply
 * and the original request, so that the transport can link the two. Sends are logged under a Send
 * span, and isReply marks this publish as a reply.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContexts;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleLogService;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;

/**
 * Used as part of the Recieve message/Send Reply action in a test plan
 */
public class SendReplyAction extends PublishAction
{
    /* ******************************************************* */
    /* State */
    /* ******************************************************* */
    private final String m_msgVar;

    /* ******************************************************* */
    /* Public */
    /* ******************************************************* */
    public SendReplyAction( ActionDefinitionDescriptor descriptor,
                            Transport transport, TransportContext preLoadedTransportContext, MessageFormatter messageFormatter,
                            Envelope<MessageFieldNode> msgModel, String msgVar, int logMessagesFlags,
                            MessageCompilationUtils.MessageCompilationResults headerPreCompile, MessageCompilationUtils.MessageCompilationResults bodyPreCompile )
    {

        // Passes null in the same argument position as the other request/reply actions do.
        super(descriptor, null, transport, preLoadedTransportContext, messageFormatter, msgModel, logMessagesFlags,
              headerPreCompile, bodyPreCompile);

        m_msgVar = msgVar;
    }

    /* ******************************************************* */
    /* protected */
    /* ******************************************************* */
    /**
     * Send the message
     */
    @Override
    protected boolean doPublish(final TestTask testTask, final Transport transport,
    		final TransportContext transportCxt, final A3Message message, final MessageFormatter formatter, final String[] endpointDetails) throws Exception {
    	final A3Message requestMessage = (A3Message) testTask.getContext().getVariableValue(m_msgVar);
    	// sendReply needs the request being answered, so a missing request variable makes this
    	// publish fail with an exception before anything is sent.
    	if (requestMessage == null) {
    		throw new Exception(GHMessages.SendReplyAction_replyException);

    	}

    	final ConsoleLogService log = ConsoleLogService.create(testTask, this);
    	// The send is wrapped in an Invoker and passed to setPassthrough together with the task
    	// context, which decides how and when the invoker runs.
    	return setPassthrough(new PublishAction.Invoker() {
    		@Override
    		public boolean invoke() throws Exception {
    			// The calling context bundles the transport context, a console log for this task,
    			// the action's security token and the endpoint details.
    			return transport.sendReply(CallingContexts.of(transportCxt, log, SendReplyAction.this.getSecurityToken(), endpointDetails), message, requestMessage, formatter);
    		}
    	}, testTask.getContext());
    }

    /**
     * Create Send node
     */
    @Override
    protected DefaultLogNode getNewLogNode(Node<?> node, TestTask task)
    {
        return task.newSpan(LogType.Send, node, getDescriptor());
    }

    @Override
    protected boolean isReply()
    {
        return true;
    }
}
