package com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.SchemaType;

/**
 * Runs the schema wizard on a field of a message tree and hands the user's choice to the apply
 * action.
 *
 * @return whether a schema was applied
 */
public interface ISchemaWizardRunner {

	/** For a field whose content a formatter expands; definition is the message it belongs to. */
	boolean runSchemaWizardOnLeaf(ISchemaWizardApplyAction applyAction, MessageTree tree, MessageFieldNode node, String selectedSchemaName,
			String selectedType, Envelope<MessageFieldNode> definition);

	/** For a message field, offering the schema types of its message type. */
	boolean runSchemaWizardOnMessage(ISchemaWizardApplyAction applyAction, MessageTree tree, MessageFieldNode node, String selectedSchemaName,
			String selectedType, SchemaType[] schemaTypes);
}
