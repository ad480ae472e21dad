/*
 * Generates a publish/subscribe integration test: a publish action built from the start message,
 * then a subscribe action built from the same start message and start settings. Both are added
 * under the node chosen by the insertion callback, or under the root action tree when there is no
 * callback. The stub strategy, created on first use and then reused, responds with a publish
 * action.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.PublishActionDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;

/**
 * This action populator creates an IN_OUT test that publishes a message and then subscribes using the same start message.
 * It uses publish/subscribe actions rather than request/reply actions.
 */
public class IN_OUT_PUBLISHMessageActionPopulator extends BaseMessageActionPopulator {

	public IN_OUT_PUBLISHMessageActionPopulator(PopulatorBuilder populatorBuilder) {
		super(populatorBuilder);
	}
	
	@Override
	public void populateIntegrationTestDefinition( TestDefinition testDefinition, EditableMEPProperties properties, MessageActionPopulatorInsertionCallback insertionCallback ) {

		TestNode testNode = insertionCallback != null ? insertionCallback.insertPreStart(testDefinition.getActionTree()) : testDefinition.getActionTree();
		
		TestDefinition.addChildAction( testDefinition, testNode, setupPublishAction( new PublishActionDefinition(this.project), properties, this.start ) );
		// The start envelope and start settings are reused here, so the subscriber expects the
		// message just published; the request ID is null.
		TestDefinition.addChildAction( testDefinition, testNode, setupSubscribeAction( new SubscribeActionDefinition(this.project), properties, this.startSettings, this.start, null ) );
	}
	
	@Override
	protected StubPopulationStrategy getStubPopulationStrategy() {
		if(stubPopulationStrategy == null) {
			stubPopulationStrategy = new StubPopulationStrategy() {
				@Override
				public MessageActionDefinition createResponseAction() {
					return new PublishActionDefinition( project );
				}

				@Override
				public boolean isStubToRespond() {
					return true;
				}
			};
		}
		
		return stubPopulationStrategy;
	}
	
}
