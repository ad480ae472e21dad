/*
 * Generates a request/reply integration test in which a send request action is followed by one
 * receive reply action per reply envelope, each linked to the request by its ID. For each receive
 * action, a message definition populator fills the subscribe properties and returns a root
 * validator node. The first field action on that node is swapped for a contract validate action
 * limited to the root of the innermost nested payload. The stub strategy is built once and answers
 * with a send reply action.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.validate.contract.ContractValidateAction;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.messagegeneration.MessageDefinitionPopulator;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.ReceiveReplyActionDefinition;
import com.talnoro.ghTester.gui.ReceiveReplyActionProperties;
import com.talnoro.ghTester.gui.SendReplyActionDefintion;
import com.talnoro.ghTester.gui.SendRequestActionDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinitionProperties;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Request/reply message action populator which uses a contract validate as the root validator for the consume actions.
 */
public class IN_OUTMessageActionWithRootValidator extends BaseMessageActionPopulator {

	public IN_OUTMessageActionWithRootValidator(PopulatorBuilder populatorBuilder) {
		super(populatorBuilder);
	}

	@Override
	protected MessageActionDefinition setupSubscribeAction( MessageActionDefinition subscribe, EditableMEPProperties properties, MessageFieldNodeSettings settings, Envelope<MessageFieldNode> message, String id ) {
		SubscribeActionDefinitionProperties adp = ( SubscribeActionDefinitionProperties)subscribe.getDefinitionProperties();
		MessageDefinitionPopulator messageDefinitionPopulator = new MessageDefinitionPopulator(this.startProps, this.endProps, settings, this.schemaProvider, this.project, parent);
		// The returned node holds the field action group whose first entry is replaced below; a
		// null result skips that replacement, though the root IDs are still worked out.
		MessageFieldNode rootValidatorNode	=	messageDefinitionPopulator.populateSubscribe(adp, properties, message, true);

		// Only a receive reply action gets an ID here; the cast relies on callers that pass an ID
		// supplying reply properties, as populateIntegrationTestDefinition does.
		if ( id != null ) {
			((ReceiveReplyActionProperties) adp).setSendRequestID(id);
		}

		ContractValidateAction contractValidateAction = new ContractValidateAction();
		MEPProperties.Payload payload = properties.getPayload(1);
		
		// descend to the innermost nested payload
		while(!payload.getNested().isEmpty()){
			for(Map.Entry<String, MEPProperties.Payload> entry : payload.getNested().entrySet()){
				payload = entry.getValue();
			}
		}
		
		// The validator is restricted to the single root ID of that innermost payload.
		contractValidateAction.setSelectedRootIDs(new HashSet<String>(Arrays.asList(payload.getRoot())));
		
		if ( rootValidatorNode != null ) {
			rootValidatorNode.getFieldActionGroup().replace( rootValidatorNode.getFieldActionGroup().get( 0 ), contractValidateAction );
		}
		
		return subscribe;
	}

	@Override
	protected StubPopulationStrategy getStubPopulationStrategy() {
		// Created lazily and cached in the inherited field, so later calls return the same
		// instance.
		if(stubPopulationStrategy == null) {
			stubPopulationStrategy = new StubPopulationStrategy() {
				@Override
				public MessageActionDefinition createResponseAction() {
					return new SendReplyActionDefintion( project );
				}

				@Override
				public boolean isStubToRespond() {
					return true;
				}
			};
		}
		
		return stubPopulationStrategy;
	}
	
	@Override
	public void populateIntegrationTestDefinition( TestDefinition testDefinition, EditableMEPProperties properties, MessageActionPopulatorInsertionCallback insertionCallback ) {
		TestNode testNode = insertionCallback != null ? insertionCallback.insertPreStart(testDefinition.getActionTree()) : testDefinition.getActionTree();
		
		// Set up first because its ID is what each receive reply action below refers to.
		MessageActionDefinition sendRequestActionDefinition = setupPublishAction( new SendRequestActionDefinition(this.project), properties, this.start );
		                 
		TestDefinition.addChildAction(testDefinition, testNode, sendRequestActionDefinition);   
		
		List<Envelope<MessageFieldNode>> end = this.end;
		// With no reply envelopes a single empty envelope is used, so the test still ends with
		// exactly one receive reply action.
		if ( end.isEmpty() ) {
			end = Collections.singletonList( Envelopes.<MessageFieldNode>create() );
		}
		for ( Envelope<MessageFieldNode> reply : end ) {
			TestDefinition.addChildAction(testDefinition, testNode,
					                      setupSubscribeAction( new ReceiveReplyActionDefinition(this.project), properties, this.endSettings, reply, sendRequestActionDefinition.getID()));
		}

	}
	
}
