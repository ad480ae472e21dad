/*
 * Creates a new message resource pre-filled from the messaging operation behind the component
 * tree's selected node. Running the action asks for a name, creates an empty resource through the
 * message_resource factory, fills it, adds it under the selected node, then selects and opens it.
 * Filling runs in a fixed order: getMessageDefinition supplies a fresh subclass definition, a
 * populator is built from the operation's start and end schemas, and setupMessageDefinition lets
 * the producer or consumer subclass fill it. Both the operation and the parent node are read from
 * the tree's current selection when the action runs.
 */
package com.talnoro.ghTester.requirements.ui;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.messagegeneration.MessageDefinitionPopulator;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.gui.AbstractMessageResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.GHMessageResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.SchemaBasedMessageNodeSettings;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

abstract class AbstractNewMessageAction<T extends MessageDefinition> extends Action {

	private final ComponentTree tree;

	AbstractNewMessageAction(ComponentTree tree, String displayName) {
		this.tree = tree;
		// The label is the localised pattern with the MEP action's display name substituted, so
		// each entry in a menu names its own action.
		setText(MessageFormat.format(GHMessages.AbstractNewMessageAction_message, displayName));
		setImageDescriptor(EditableResourceUtils.getImageDescriptor("message_resource"));
		setEnabled(true);
	}

	@Override
	public void run() {
		// Delegates with a null event; runWithEvent never reads the event.
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		final String name = ComponentTreeUtils.getNewNodeName(getTree(), "message_resource", GHMessageResource.NEW_ACTION_LABEL, GHMessageResource.NEW_NAME_HINT);
		// A null name means the prompt gave no name, and then nothing is created or added.
		if (name != null) {
			final EditableResource resource = EditableResourceManager.getInstance().getFactory("message_resource").create(getTree().getProject());

			// The factory result is cast, so the message_resource factory must produce an
			// AbstractMessageResource; its properties are set before the item is added, so the
			// node opens already filled.
			configureMessage((AbstractMessageResource) resource);

			// The new item goes under the currently selected node; a null result means no item
			// came back, and nothing is selected or opened.
			IApplicationItem select = ComponentTreeUtils.addItem(ComponentTreeUtils.getSelectedNode(getTree()), name, resource, getTree());
			if (select != null) {

				//select and open this node.
				ComponentTreeUtils.selectAndOpen(select, getTree(), resource.getType());
			}
		}
	}

	ComponentTree getTree() {
		return tree;
	}

	/**
	 * Subclass hook called once per run, after getMessageDefinition, to fill destMessage from the
	 * operation through the populator.
	 */
	abstract void setupMessageDefinition(MessageDefinitionPopulator populator, MessagingOperationDefinition srcOperation, T destMessage);

	/**
	 * Subclass hook returning a new, empty definition that the populator then fills.
	 */
	abstract T getMessageDefinition();

	private MessagingOperationDefinition getOperationDefinition() {

		IComponentNode selectedNode = ComponentTreeUtils.getSelectedNode(getTree());
		// Resolves the operation that the selected node belongs to through the tree's application
		// model.
		return ComponentTreeUtils.getOperationDefinition(selectedNode, getTree().getApplicationModel());
	}

	private void configureMessage(final AbstractMessageResource destMessage) {
		final T md = getMessageDefinition();
		// The definition must be fully populated before it is handed to the resource as its
		// message properties.
		populateMessage(getOperationDefinition(), md);
		destMessage.setMessageProperties(md);
	}

	private void populateMessage(MessagingOperationDefinition srcOperation, T destMessage) {
		// The populator receives the start and end schema properties, node settings derived from
		// the start schema, and the project's schema provider, project and tree.
		MessageDefinitionPopulator populator = new MessageDefinitionPopulator(
				getStartProps(srcOperation),
				getEndprops(srcOperation),
				getStartSettings(srcOperation),
				getTree().getProject().getSchemaProvider(),
				getTree().getProject(), getTree());

				setupMessageDefinition(populator, srcOperation, destMessage);
	}

	private SchemaProperties getStartProps(MessagingOperationDefinition operation) {
		return getSchemaProps(operation.getProperties().getMEPStartSchemaName());
	}

	private SchemaProperties getEndprops(MessagingOperationDefinition operation) {
		return getSchemaProps(operation.getProperties().getMEPEndSchemaName());
	}

	/**
	 * The properties of the named schema, in its order.
	 */
	private SchemaProperties getSchemaProps(String schemaName) {
		Schema schema = getTree().getProject().getSchemaProvider().getSchema(schemaName);
		// A new SchemaProperties container is filled, so the populator works on its own list and
		// not on the collection the schema returned.
		SchemaProperties props = new SchemaProperties();
		for (SchemaProperty prop : schema.getProperties()) {
			props.add(prop);
		}
		return props;
	}

	private MessageFieldNodeSettings getStartSettings(MessagingOperationDefinition operation) {
		// The workspace-wide field settings are combined with the start schema in a
		// SchemaBasedMessageNodeSettings for the populator.
		MessageFieldNodeSettings settings = WorkspaceSettings.getInstance();
		Schema schema = getTree().getProject().getSchemaProvider().getSchema(operation.getProperties().getMEPStartSchemaName());
		return new SchemaBasedMessageNodeSettings(settings, schema);
	}
}
