package com.talnoro.ghTester.compilation.stubs;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.MessageActionDefinition;

/**
 * Describes how a stub is compiled into an action tree: actions for a message, acceptor actions
 * for a transport, and the stub's transport.
 */
public interface StubStarterDefinition {

    boolean appendStubActions(Node<Action> rootNode, CompileContext cx, A3Message a3Message);

    boolean appendAcceptorActions(Node<Action> rootNode, CompileContext cx,
            Transport transport, TransportContext tc);

    /**
     * Gets the transport used by the stub.
     *
     * @param cx
     *            The compile context.
     * @return The transport used by the stub.
     * @throws MessageActionDefinition.UnboundResourceException
     *             If a necessary resource is not bound.
     */
    Transport getStubTransport(CompileContext cx) throws MessageActionDefinition.UnboundResourceException;
}
