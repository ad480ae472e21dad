package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessagePattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;

import java.util.List;

/**
 * Builds handlers from message patterns through StubFactory.PatternMessageProvider.
 */
class DataModelEventHandlerDescriptor extends AbstractEventHandlerDescriptor{

    /**
     * @param transaction
     *            the transaction to make a handler for
     * @param messages
     *            the messages to add to the stub
     * @param project
     *            a project
     */
    public DataModelEventHandlerDescriptor(final Transaction transaction, final List<? extends MessagePattern> messages, final Project project) {
        super(transaction, new StubFactory.PatternMessageProvider(project, transaction, messages), project);
    }

    @Override
    public void decorateTransition(final EventHandler transition) {
        // Every transition decorated by this descriptor gets the EXISTS guard option.
        transition.setGuardOption(DecisionProperties.Option.EXISTS);
    }
}
