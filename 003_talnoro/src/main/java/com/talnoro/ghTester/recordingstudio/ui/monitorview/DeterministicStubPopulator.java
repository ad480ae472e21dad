/*
 * Fills a stub definition from one recorded request and an optional response. It always adds a
 * receiver action built from the start envelope. When the MEP properties report more than one
 * type, it also adds a response action built from the end envelope and linked to the receiver's
 * id. Action type ids come from the MEP type, except where the static override maps give a fixed
 * id. Every filter in the receiver's header and body is switched off.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.testgeneration.AbstractMessageActionPopulator;
import com.talnoro.ghTester.component.model.testgeneration.MessageActionPopulatorInsertionCallback;
import com.talnoro.ghTester.component.model.testgeneration.MessagePopulatorUtils;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.tests.actions.model.ActionDefinitionRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * A template 'essentialist' stub populator for messaging. It creates a single
 * receiver and a single response (assuming only two messages exist within the
 * conversation).
 */
public class DeterministicStubPopulator extends AbstractMessageActionPopulator {
	/**
	 * Overrides checked before the MEP type's own action ids. IN_OUT starts with
	 * receive_request_action; IN_OUT_PUBLISH starts with subscribe_action and ends with
	 * publish_action. Every other case falls through to getActionTypeID.
	 */
	private static final Map<MEPType, String> m_overrideStartAction = new HashMap<MEPType, String>();
	private static final Map<MEPType, String> m_overrideEndAction = new HashMap<MEPType, String>();
	static {
		m_overrideStartAction.put(MEPType.IN_OUT, "receive_request_action");
		m_overrideStartAction.put(MEPType.IN_OUT_PUBLISH, "subscribe_action");
		m_overrideEndAction.put(MEPType.IN_OUT_PUBLISH, "publish_action");
	}

	private final MEPType m_type;
	private final Project m_project;
	private final MessageFieldNodeSettings m_settings;
	private final Envelope<MessageFieldNode> m_start;
	private final Envelope<MessageFieldNode> m_end;


	/**
	 * @param type the type of stub to create
	 * @param project the project
	 * @param settings the target field types and separators
	 * @param start the starting request
	 * @param end optional potentially the response
	 */
	public DeterministicStubPopulator(
			MEPType type,
			Project project,
			MessageFieldNodeSettings settings,
			Envelope<MessageFieldNode> start,
			Envelope<MessageFieldNode> end) {

		m_type = type;
		m_project = project;
		m_settings = settings;
		m_start = start;
		m_end = end;
	}

	@Override
	public void populateStubDefinition(final StubDefinition stub, MEPProperties properties, MessageActionPopulatorInsertionCallback callback) {
		// The stub's worker count is set to the string "0" before any action is added.
		stub.getProperties().setWorkers("0");

		// Create trigger and outlet
		final ActionDefinition receiver = X_createReceiver(stub, properties);
		final TestNode parent = stub.getActionTree();

		// The receiver is added to the action tree before any response.
		TestDefinition.addChildAction(stub, parent, receiver);

		// When the reported size is 1, only the receiver is added. When it is 2, a response is
		// added after it.
		if ( properties.getMEPType().size() > 1 ) {
			final ActionDefinition response = X_createResponse(stub, properties, receiver.getID());
			if ( response != null ) {
				TestDefinition.addChildAction(stub, parent, response);
			}
		}
	}

	private ActionDefinition X_createReceiver(TestDefinition containingTest, MEPProperties props) {
		// For IN_OUT this gives receive_request_action. A type with no override asks the MEP type
		// for its step-0 action id.
		String receiverType = m_overrideStartAction.containsKey(m_type) ? m_overrideStartAction.get(m_type) : m_type.getActionTypeID(0, false);

		// The factory is looked up by type id and its result is cast to MessageActionDefinition,
		// so the factory registered for that id must create a message action.
		MessageActionDefinition ret = (MessageActionDefinition) ActionDefinitionRegistry.getInstance().getFactory(receiverType).create(containingTest.getProject());
		MessagePopulatorUtils.populateStubReceiver(null, m_project, ret, containingTest, props, m_settings, null, m_start);

		// Disable all filters - users should enable only the ones that they need
		SubscriberMessageFieldNodes.disableAllFilters(ret.getDefinitionProperties().getHeader());
		SubscriberMessageFieldNodes.disableAllFilters(ret.getDefinitionProperties().getBody());

		return ret;
	}

	/**
	 * Builds the second step from the end envelope and passes receiverID to populateStubResponse,
	 * tying the response to the receiver added earlier.
	 */
	private ActionDefinition X_createResponse(TestDefinition containingTest, MEPProperties props, String receiverID) {
		String responseType = m_overrideEndAction.containsKey(m_type) ? m_overrideEndAction.get(m_type) : m_type.getActionTypeID(1, false);

		MessageActionDefinition ret = (MessageActionDefinition) ActionDefinitionRegistry.getInstance().getFactory(responseType).create(containingTest.getProject());
		// The receiver path hands the whole action to populateStubReceiver, but this path passes
		// only the definition properties, so the containing test is set on the action here.
		ret.setContainingTest(containingTest);
		MessagePopulatorUtils.populateStubResponse(
				null,
				m_project,
				ret.getDefinitionProperties(),
				props,
				receiverID,
				m_settings,
				null,
				m_end);

		return ret;
	}
}
