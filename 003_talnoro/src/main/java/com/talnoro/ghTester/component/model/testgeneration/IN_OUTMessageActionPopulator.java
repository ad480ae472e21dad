/*
 * Populator for request/reply messages. The integration test gets one send request action built
 * from the start envelope. It then gets one receive reply action per end envelope, each tied to
 * that request's ID. The stub strategy creates SendReply actions and reports that the stub
 * responds, so base populateStubDefinition adds one reply per end envelope.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.ReceiveReplyActionDefinition;
import com.talnoro.ghTester.gui.SendReplyActionDefintion;
import com.talnoro.ghTester.gui.SendRequestActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;

import java.util.Collections;
import java.util.List;

public class IN_OUTMessageActionPopulator extends BaseMessageActionPopulator {

	public IN_OUTMessageActionPopulator(PopulatorBuilder builder) {
		super(builder);
	}

	@Override
	public void populateIntegrationTestDefinition(TestDefinition client, EditableMEPProperties properties, MessageActionPopulatorInsertionCallback callback) {
		TestNode parent = callback != null ? callback.insertPreStart(client.getActionTree()) : client.getActionTree();
		// The request is built first because its ID is needed by every receive reply below.
		MessageActionDefinition sendRequestAction = setupPublishAction(new SendRequestActionDefinition(project), properties, start);
		TestDefinition.addChildAction(client, parent, sendRequestAction);

		// iterate through the payloads and create a response
		List<Envelope<MessageFieldNode>> replies = end;
		// With no end envelopes, one empty envelope still yields one receive reply action.
		if (replies.isEmpty()) { // we should still have *something*...
			replies = Collections.singletonList(Envelopes.<MessageFieldNode> create());
		}
		for (Envelope<MessageFieldNode> reply : replies) {
			// Replies are added in list order under the same parent as the request, after it,
			// using endSettings rather than startSettings.
			TestDefinition.addChildAction(client, parent, setupSubscribeAction(new ReceiveReplyActionDefinition(project), properties, endSettings, reply, sendRequestAction.getID()));
		}
	}

	@Override
	protected StubPopulationStrategy getStubPopulationStrategy() {
		if (stubPopulationStrategy == null) {
			// Lazily created and cached; a strategy supplied by the builder is kept instead.
			stubPopulationStrategy = new StubPopulationStrategy() {

				@Override
				public MessageActionDefinition createResponseAction() {
					return new SendReplyActionDefintion(project);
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
