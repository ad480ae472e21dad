/*
 * Decides whether event handlers are equivalent by comparing the top-level children of their input
 * action roots in order. Children that both carry message action definitions are compared by the
 * header and body of their definition envelopes. Any other pair is compared with Objects.equals.
 * allEquivalent compares every handler against the first one only.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

/**
 * Contains utility methods for determining if handlers are equivalent.
 *
 */
public class EventHandlerEquivalence {

    /**
     * A mixed pair, where only one child holds a message action definition, falls through to
     * Objects.equals on the nodes themselves.
     */
    private static boolean isEquivalentTo(final TestNode child, final TestNode child2) {
        if((child.getResource() instanceof MessageActionDefinition) && (child2.getResource() instanceof MessageActionDefinition)){
            return isEquivalentTo((MessageActionDefinition)child.getResource(), (MessageActionDefinition)child2.getResource());
        }else{
            return Objects.equals(child, child2);
        }
    }

    private static boolean isEquivalentTo(final MessageActionDefinition resource,final MessageActionDefinition resource2) {
      return isEquivalentTo(resource.getDefinitionProperties(), resource2.getDefinitionProperties());
    }

    private static boolean isEquivalentTo(Envelope<MessageFieldNode> message , Envelope<MessageFieldNode> message2) {
        // TODO: give MessageFieldNode an equals?
        if( !message.getHeader().equals(message2.getHeader())) return false;
        if( !message.getBody().equals(message2.getBody())) return false;
        return true;
    }

    static boolean isEquivalentTo(final EventHandler transition, final EventHandler transition2) {
        final TestNode n1 = transition.getInputAction().getRoot();
        final TestNode n2 = transition2.getInputAction().getRoot();

        // Differing child counts end the comparison early, before any child is inspected.
        if(n1.getChildCount() != n2.getChildCount()) return false;

        for(int i = 0; i < n1.getChildCount(); i++){
            if(!isEquivalentTo(n1.getChild(i), n2.getChild(i))) return false;
        }
        return true;
    }

    static boolean allEquivalent(Collection<EventHandler> value) {
        // Empty or single-handler collections count as equivalent.
        if(value.size() < 2) return true;
        Iterator<EventHandler> i = value.iterator();
        EventHandler base = i.next();
        // Example: for [a, b, c] it compares a with b, then a with c, returning false at the first
        // mismatch and true once the iterator is exhausted.
        do{
            if( !i.hasNext()) return true;
        }while(isEquivalentTo(base, i.next()));
        return false;
    }
}
