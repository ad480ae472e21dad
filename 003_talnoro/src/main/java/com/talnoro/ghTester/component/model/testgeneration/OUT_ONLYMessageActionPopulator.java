/*
 * Builds actions for an exchange with one outgoing message and no reply. An integration test gets
 * one subscribe action built from test endpoint 0, and a stub gets one publish action built from
 * stub endpoint 0. Both are filled from the start envelope's header and body, or from payload 0
 * when that body is absent. The stub strategy reports that the stub never responds.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.config.Config;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.PublishActionDefinition;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinitionProperties;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;

public class OUT_ONLYMessageActionPopulator extends BaseMessageActionPopulator {

	public OUT_ONLYMessageActionPopulator(PopulatorBuilder b) {
		super(b);
	}

	/**
	 * Adds one subscribe action to the client test. Test endpoint 0's header config, when present,
	 * becomes the subscriber config.
	 */
	@Override
	public void populateIntegrationTestDefinition(TestDefinition client, EditableMEPProperties properties, MessageActionPopulatorInsertionCallback insertionCallBack) {
		MEPProperties.EndpointGetter integrationStub = properties.getTestEndpointGetter(0);

		Config headerConfig = integrationStub.getHeaderConfig();

		SubscribeActionDefinition subscribe = new SubscribeActionDefinition(this.project);
		subscribe.getDefinitionProperties().setTransportID(integrationStub.getTransportID());

		subscribe.getDefinitionProperties().setFormatter(integrationStub.getFormatterID());
		if (headerConfig != null) {
			((SubscribeActionDefinitionProperties) subscribe.getDefinitionProperties()).setSubscriberConfig(headerConfig);
		}
		// The sample header is merged into the header config object, not into the subscribe
		// action's header node.
		if (this.start.getHeader() != null) {
			TestGenerationUtils.mergeHeaders(this.project, integrationStub.getTransportID(), this.start.getHeader(), headerConfig);
		}

		// Without a sample body, payload 0 is built into the subscribe body as an inbound message
		// using the start settings and schema properties.
		if (this.start.getBody() == null) {
			TestGenerationUtils.populateBody(this.parent, this.project, this.startSettings, integrationStub, this.startProps, subscribe.getDefinitionProperties().getHeader(),
					subscribe.getDefinitionProperties().getBody(), properties.getPayload(0), MessagingInteraction.INBOUND);
		} else {
			subscribe.getDefinitionProperties().setBody(this.start.getBody());
		}

		// A callback may choose a node ahead of the test's start; without one the action is added
		// at the root of the action tree.
		TestNode parentActionNode = insertionCallBack != null ? insertionCallBack.insertPreStart(client.getActionTree()) : client.getActionTree();

		TestDefinition.addChildAction(client, parentActionNode, subscribe);
	}

	/**
	 * Adds one publish action to the stub, built from stub endpoint 0 with a clone of its header
	 * node when it has one.
	 */
	@Override
	public void populateStubDefinition(StubDefinition stubDef, MEPProperties mepProperties, MessageActionPopulatorInsertionCallback insertionCallBack) {

		MEPProperties.EndpointGetter stubGetter = mepProperties.getStubEndpointGetter(0);

		String formatterId = stubGetter.getFormatterID();
		MessageFieldNode headerNode = stubGetter.getHeaderNode();
		MessageActionDefinition startResponseAction = new PublishActionDefinition(this.project);
		startResponseAction.getDefinitionProperties().setTransportID(stubGetter.getTransportID());
		startResponseAction.getDefinitionProperties().setFormatter(formatterId);
		if (headerNode != null) {
			startResponseAction.getDefinitionProperties().setHeader(headerNode.cloneNode());
		}
		// If we've already merged the headers should I do it again.
		if (this.start.getHeader() != null) {
			TestGenerationUtils.mergeHeaders(this.project, stubGetter.getTransportID(), this.start.getHeader(), startResponseAction.getDefinitionProperties().getHeader());
		}

		if (this.start.getBody() == null) {
			// As in the test, a missing sample body means payload 0 is built as inbound.
			TestGenerationUtils.populateBody(this.parent, this.project, this.startSettings, stubGetter, this.startProps, startResponseAction.getDefinitionProperties().getHeader(),
					startResponseAction.getDefinitionProperties().getBody(), mepProperties.getPayload(0), MessagingInteraction.INBOUND);
		} else {
			startResponseAction.getDefinitionProperties().setBody(this.start.getBody());
		}
		TestDefinition.addChildAction(stubDef, stubDef.getActionTree(), startResponseAction);
	}

	/**
	 * Created on first call and cached in the field, so later calls return the same object. It
	 * creates no response action and reports that the stub does not respond.
	 */
	@Override
	protected StubPopulationStrategy getStubPopulationStrategy() {
		if (this.stubPopulationStrategy == null) {
			this.stubPopulationStrategy = new StubPopulationStrategy() {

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
		return this.stubPopulationStrategy;
	}

}
