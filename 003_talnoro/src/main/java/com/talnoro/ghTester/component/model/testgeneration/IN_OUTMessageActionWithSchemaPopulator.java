/*
 * Builds the subscribe step of a request/reply test from editable MEP properties, then switches
 * its body validation to a schema check. Only setupSubscribeAction is overridden: a
 * MessageDefinitionPopulator fills the subscribe properties from the message, an optional
 * send-request ID links the reply to its request, and each top-level body node's validate action
 * is replaced by a SchemaAction naming the schema of payload 1.
 */
package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.validate.schema.SchemaAction;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.messagegeneration.MessageDefinitionPopulator;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.ReceiveReplyActionProperties;
import com.talnoro.ghTester.gui.SubscribeActionDefinitionProperties;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

/**
 * Creates {@link MessageActionDefinition} definitions for {@link EditableMEPProperties Editable IN-OUT (Request/Reply) MEP properties}
 * and validates messages using schema.
 *
 */
public class IN_OUTMessageActionWithSchemaPopulator extends IN_OUTMessageActionPopulator
{
	public IN_OUTMessageActionWithSchemaPopulator(PopulatorBuilder builder)
	{
		super(builder);
	}

	@Override
	protected MessageActionDefinition setupSubscribeAction(
			MessageActionDefinition subscribeAction,
			EditableMEPProperties properties, MessageFieldNodeSettings settings,
			Envelope<MessageFieldNode> message,
			String sendRequestId) {
		SubscribeActionDefinitionProperties props = (SubscribeActionDefinitionProperties) subscribeAction
				.getDefinitionProperties();
		// A new populator is built on each call from the inherited start/end properties, schema
		// provider, project and parent.
		MessageDefinitionPopulator messageDefPopulator = new MessageDefinitionPopulator(
				startProps, endProps, settings, schemaProvider,
				project, parent);
		messageDefPopulator.populateSubscribe(props, properties, message, true);
		// A non-null ID requires props to be a ReceiveReplyActionProperties, or the cast throws.
		if (sendRequestId != null) {
			ReceiveReplyActionProperties recieveProps = (ReceiveReplyActionProperties) props;
			recieveProps.setSendRequestID(sendRequestId);
		}

		// Replace each body node's validate action with a schema action bound to the payload schema
		for (MessageFieldNode textNode : props.getBody().getChildren()) {
			// Nodes whose factory offers no category printing as "VALIDATE" are left unchanged.
			textNode.getFieldActionFactory().getSupportedFieldActionCategories().stream().filter(f -> "VALIDATE".equals(f.toString())).findFirst().ifPresent(t -> {
				FieldAction oldFieldAction = MessageFieldActionFactory.getFieldActionInstance(t, null);
				SchemaAction newFieldAction = new SchemaAction();
				newFieldAction.setSource(SchemaAction.SchemaActionSource.SPECIFIED);

				// The schema type is set only when a registered source has that ID; otherwise it
				// stays unset while the source IDs below are still set.
				StaticSchemaProvider.getSchemaProvider().getSources().stream().filter(s -> s.getID().equals(properties.getPayload(1).getSchema())).findFirst().ifPresent(s -> newFieldAction.setSchemaType(s.getType()));

				newFieldAction.setSpecifiedSchemaSourceIds(new String[] {properties.getPayload(1).getSchema()});
				textNode.getFieldActionGroup().replace(oldFieldAction, newFieldAction);
			});
		}

		// The same instance is returned, mutated in place.
		return subscribeAction;
	}

}
