/*
 * Populator for one-way messages: the integration test gets a single publish action carrying the
 * start envelope. The stub strategy produces no response action and reports that the stub does not
 * respond. Base populateStubDefinition therefore takes its non-responding branch, and
 * createResponse returns null.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.PublishActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;

public class IN_ONLYMessageActionPopulator extends BaseMessageActionPopulator {

	public IN_ONLYMessageActionPopulator(PopulatorBuilder builder) {
		super(builder);
	}

	@Override
	public void populateIntegrationTestDefinition(TestDefinition client, EditableMEPProperties properties, MessageActionPopulatorInsertionCallback callback) {
		// The callback may supply a node to insert before the start; otherwise the publish goes at
		// the top of the action tree.
		TestNode parent = callback != null ? callback.insertPreStart(client.getActionTree()) : client.getActionTree();
		TestDefinition.addChildAction(client, parent, setupPublishAction(new PublishActionDefinition(project), properties, start));
	}

	@Override
	protected StubPopulationStrategy getStubPopulationStrategy() {
		// Created once and cached, unless the builder already supplied a strategy.
		if (stubPopulationStrategy == null) {
			stubPopulationStrategy = new StubPopulationStrategy() {

				@Override
				public MessageActionDefinition createResponseAction() {
					return null;
				}

				@Override
				public boolean isStubToRespond() {
					return false;
				}
			};
		}
		return stubPopulationStrategy;
	}

}
