/*
 * Declares what a message action populator provides: the switch, case and response actions a stub
 * needs, and the population of a whole stub or integration test definition from MEP properties. A
 * response is built from a reply envelope and the ID of the request it answers. Both populate
 * methods accept an insertion callback that can choose the node new actions go under.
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
 * Interface to populate gui objects that manages the actions between a client and a stub.
 *
 */
public interface MessageActionPopulator {
	
	public SwitchActionDefinition createSwitch(StubDefinition stub, MEPProperties properties);
	
	public CaseActionDefinition createCase(MEPProperties properties);
	
	public MessageActionDefinition createResponse(MEPProperties properties, String requestMessageId, Envelope<MessageFieldNode> reply);
	
	public void populateStubDefinition(StubDefinition stubDefinition, MEPProperties properties, MessageActionPopulatorInsertionCallback insertionCallback);
	
	public void populateIntegrationTestDefinition(TestDefinition testDefinition, EditableMEPProperties properties, MessageActionPopulatorInsertionCallback insertionCallback);


}
