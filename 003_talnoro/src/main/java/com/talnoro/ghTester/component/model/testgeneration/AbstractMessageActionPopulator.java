/*
 * Gives MessageActionPopulator implementations default behaviour for every action: the three
 * create methods return null and the two populate methods do nothing. Subclasses override only the
 * actions they support.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;

/**
 * convenience class for implementors who do not support one of the actions.
 *
 */
public abstract class AbstractMessageActionPopulator implements MessageActionPopulator {

	@Override
	public SwitchActionDefinition createSwitch(StubDefinition stub, MEPProperties props) {
		return null;
	}

	@Override
	public CaseActionDefinition createCase(MEPProperties props) {
		return null;
	}

	@Override
	public MessageActionDefinition createResponse(MEPProperties props, String receiveID, Envelope<MessageFieldNode> payload) {
		return null;
	}

	/**
	 * The populate defaults leave the stub or test definition unchanged and never invoke the
	 * insertion callback.
	 */
	@Override
	public void populateStubDefinition(StubDefinition stub, MEPProperties properties, MessageActionPopulatorInsertionCallback callback) {
	}

	@Override
	public void populateIntegrationTestDefinition(TestDefinition client, EditableMEPProperties properties, MessageActionPopulatorInsertionCallback callback) {
	}
}
