/*
 * Data-model transition descriptor built on the base class. Its input message keeps the base
 * header but rewrites it for reuse with the project and the invocation's transport id, and it
 * replaces the body with a copy that has its filters and validation removed. Its transition guard
 * is set to the EXISTS option.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.component.model.testgeneration.TestGenerationUtils;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.stub.ui.v2.StateTransition;

import java.util.List;

class DataModelTransitionDescriptor extends AbstractTransitionDescriptor {

    public DataModelTransitionDescriptor(List<RecordingStudioWizardItem> items, ItemToMessageProvider adapter, Project project) {
        super(items, adapter, project);
    }

    @Override
    public Envelope<MessageFieldNode> createInputMessage() {
        Envelope<MessageFieldNode> inputMessage = super.createInputMessage();
        MessageFieldNode newBody =  ResourceFactoryUtils.makeCopyWithFiltersAndValidationRemoved(inputMessage.getBody());
        // The call's return value is not used; the same header object is then placed in the new
        // envelope, so any rewriting has to act on that object.
        TestGenerationUtils.transformMessageHeaderForReuse(getProject(), getTransportId(), inputMessage.getHeader()); 
        return Envelopes.create(inputMessage.getHeader(), newBody);
    }

    @Override
    public void decorateTransition(StateTransition transition) {
        // The guard's option is set to EXISTS, whatever option it held before.
        transition.getGuard().setOption(DecisionProperties.Option.EXISTS);
    }
}
