package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;

import java.util.List;

/**
 * Descriptor for state that needs to be reified into a handler.
 *
 */
public interface EventHandlerDescriptor {

    /**
     * @return a definition for constructing the input message
     */
    com.talnoro.a3.a3utils.Envelope<MessageFieldNode> createInputMessage();

    /**
     * @param root
     *            the case action to create the actions for
     * @return the action definition from this handler
     */
    List<ActionDefinition> createActions(CaseActionDefinition root);

    /**
     * @param root
     *            the case action whose test node is wanted
     * @return the test node to put actions into
     */
    TestNode getActionRoot(CaseActionDefinition root);

    /**
     * Equality must be preserved for two descriptors iff they produce identical
     * stubs (so that they are de-duplicated).
     *
     * @return an ID for the operation this describes
     */
    String getOperationId();

    /**
     * @param transition
     *            a transition to decorate
     */
    void decorateTransition(EventHandler transition);
}
