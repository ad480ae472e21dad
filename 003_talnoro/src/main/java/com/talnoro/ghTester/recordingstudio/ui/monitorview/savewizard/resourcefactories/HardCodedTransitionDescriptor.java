/*
 * Hard-coded transition descriptor whose input message is the base envelope with the header kept
 * and the body cloned with every filter turned on. It leaves the transition undecorated, so the
 * guard keeps whatever option it already had.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.stub.ui.v2.StateTransition;

import java.util.List;

class HardCodedTransitionDescriptor extends AbstractTransitionDescriptor {

    public HardCodedTransitionDescriptor(List<RecordingStudioWizardItem> items, ItemToMessageProvider adapter, Project project) {
        super(items, adapter, project);
    }

    @Override
    public Envelope<MessageFieldNode> createInputMessage() {
        return createCopyWithBodyFiltersTurnedOn(super.createInputMessage());
    }

    @Override
    public void decorateTransition(StateTransition transition) {
    }

    private Envelope<MessageFieldNode> createCopyWithBodyFiltersTurnedOn(Envelope<MessageFieldNode> message) {
        // The body is cloned first, so enabling filters does not change the body held by the base
        // envelope.
        MessageFieldNode body = message.getBody().cloneNode();
        SubscriberMessageFieldNodes.enableAllFilters(body);
        return Envelopes.create(message.getHeader(), body);
    }
}
