/*
 * Base class for component tree actions that create a new message resource under the selected
 * node. On run it asks for a name and creates a message_resource for the tree's project. It then
 * fills the resource's message properties from the selected node's messaging operation, adds it to
 * the tree, and selects and opens it. Subclasses decide availability, supply a blank definition of
 * type T and fill it through a MessageDefinitionPopulator. The populator is built from the schema
 * properties of payloads 0 and 1, the settings for payload 0, the project's schema provider, the
 * project and the tree.
 */
package com.talnoro.ghTester.testfactory.ui.componentview;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.messagegeneration.MessageDefinitionPopulator;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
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
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

abstract class AbstractNewMessageAction<T extends MessageDefinition> extends Action
{
	protected final ComponentTree tree;

	AbstractNewMessageAction(ComponentTree tree, String transportName)
	{
		this.tree = tree;
		setText(MessageFormat.format(GHMessages.AbstractNewMessageAction_message, transportName));
		setToolTipText(GHMessages.AbstractNewMessageAction_tooltip);
		setImageDescriptor(EditableResourceUtils.getImageDescriptor("message_resource"));
		// isAvailable runs inside this constructor, before any subclass field is set, so
		// subclasses may only use the inherited tree. The enabled state is set here once and this
		// class never recomputes it.
		setEnabled(isAvailable());
	}

	abstract boolean isAvailable();

	@Override
	public void run()
	{
		runWithEvent( null );
	}

	@Override
	public void runWithEvent(ActionEvent event)
	{
		// When no name comes back (null), nothing is created.
		final String value = ComponentTreeUtils.getNewNodeName(getTree(), "message_resource", GHMessageResource.NEW_ACTION_LABEL, GHMessageResource.NEW_NAME_HINT);
		if (value != null)
		{
			// The resource is configured before addItem, so the tree receives an already populated
			// message.
			final EditableResource cmr = EditableResourceManager.getInstance().getFactory("message_resource").create(getTree().getProject());

			// The cast assumes the message_resource factory returns an AbstractMessageResource;
			// any other type throws ClassCastException.
			configureMessage((AbstractMessageResource)cmr);

			IApplicationItem item = ComponentTreeUtils.addItem(ComponentTreeUtils.getSelectedNode(getTree()), value, cmr, getTree());
			// Selection and opening happen only when addItem returned an item.
			if(item!=null)
			ComponentTreeUtils.selectAndOpen(item, getTree(), cmr.getType());
		}
	}

	ComponentTree getTree()
	{
		return tree;
	}

	abstract void setupMessageDefinition(MessageDefinitionPopulator populator, MessagingOperationDefinition operation, T messageDefinition);
	abstract T getMessageDefinition();

	private MessagingOperationDefinition getOperationDefinition() {
		// The selected node is read again on each call rather than cached.
		return ComponentTreeUtils.getOperationDefinition(ComponentTreeUtils.getSelectedNode(getTree()), getTree().getApplicationModel());
	}

	private void configureMessage(AbstractMessageResource destMessage)
	{
		T messageDefinition = getMessageDefinition();
   		// The definition is filled before it is attached, so the resource gets populated
   		// properties.
   		populateMessage(getOperationDefinition(), messageDefinition);
		destMessage.setMessageProperties(messageDefinition);
	}

	private void populateMessage(MessagingOperationDefinition srcOperation, T messageDefinition) {
		setupMessageDefinition(
				new MessageDefinitionPopulator(
                    getStartProps(srcOperation), getEndprops(srcOperation), getStartSettings(srcOperation),
                    (getTree().getProject().getSchemaProvider()), getTree().getProject(), getTree()
                ),
				srcOperation,
				messageDefinition);
	}


	private SchemaProperties getStartProps(MessagingOperationDefinition operation) {
		// Payload index 0 feeds the start side of the populator, and getEndprops uses index 1 for
		// the end side.
		return getSchemaProps(operation.getProperties().getPayload(0).getSchema());
	}

	private SchemaProperties getEndprops(MessagingOperationDefinition operation) {
		return getSchemaProps(operation.getProperties().getPayload(1).getSchema());
	}

	private SchemaProperties getSchemaProps(String schemaID) {
		// Returns an empty property set rather than null when the provider has no schema for the
		// ID, so the populator always gets an object.
		SchemaProperties out = new SchemaProperties();
		Schema schema = getTree().getProject().getSchemaProvider().getSchema(schemaID);
		if(schema!=null) {
			out.addAll(schema.getProperties());
		}
		return out;
	}

	private MessageFieldNodeSettings getStartSettings(MessagingOperationDefinition operation) {
		MessageFieldNodeSettings settings = WorkspaceSettings.getInstance();
		Schema schema = getTree().getProject().getSchemaProvider().getSchema(operation.getProperties().getPayload(0).getSchema());
		// Unlike getSchemaProps, a null schema is not guarded here; it is handed straight to
		// SchemaBasedMessageNodeSettings together with the workspace-wide settings.
		return new SchemaBasedMessageNodeSettings(settings, schema);
	}
}
