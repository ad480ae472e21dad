/*
 * Exposes the message that a field update context received as an envelope. The message is fetched
 * once, at construction, and the header and body are read from a node built from it.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.project.core.Project;

public class FieldUpdateContextEnvelope implements Envelope<MessageFieldNode> {
    private final A3Message a3Message;
    private A3MsgNode node;

    public FieldUpdateContextEnvelope(Project project, FieldUpdateContext context) {
        a3Message = context.getReceivedMessage(project);
        rebuildNode();
    }


    /**
     * Replaces the cached node, built again from the same message; every later header or body read
     * uses this newest node.
     */
    public void rebuildNode() {
        node = A3MsgNode.toPublisher(a3Message);
    }


    @Override
    public MessageFieldNode getHeader() {
        return node.getHeader();
    }


    @Override
    public MessageFieldNode getBody() {
        return node.getBody();
    }

}
