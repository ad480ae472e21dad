/*
 * Action definition for unsubscribing a durable subscription; it keeps a logical transport ID, a
 * subscription name and a destination in an UnsubscribeActionProperties object. saveActionState
 * and restoreActionState move those three values to and from a Config under fixed keys. At compile
 * time appendDefinitionActions resolves the logical transport for the current environment and adds
 * one UnsubscribeAction node. The same three values feed the tag list and the technical
 * description, and UnsubscribeActionEditor edits them.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.UnsubscribeAction;
import com.talnoro.management.Manager;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.FileUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * UnsubscribeActionDefinition.java
 *
 * Wrapper for an unsubscribe action.
 */
public class UnsubscribeActionDefinition extends ActionDefinition {

	private static final long serialVersionUID = -7299211389052709427L;

	public static final String DEFINITION_TYPE = "unsubscribe_action";

	private static final String ICON = "com/talnoro/ghTester/images/unsubscribe.png";

	/**
	 * These are the config keys for the three properties; TRANSPORT_NAME holds a transport ID, not
	 * a display name.
	 */
	private static final String TRANSPORT_NAME = "transportName";
	private static final String DURABLE_SUBSCRIPTION_NAME = "durableSubscriptionName";
	private static final String DESTINATION = "destinationName";

	/**
	 * Null until set or first read; getProperties replaces null with an unconfigured object.
	 */
	private UnsubscribeActionProperties m_props;

	/**
	 * Creates a new unsubscribe action.
	 */
	public UnsubscribeActionDefinition(Project project) {
        super(project);
    }

	@Override
	public String getGroupName() {
		return GROUP_NAME_MESSAGING;
	}

    @Override
    public String getXSLFilename() {
        return "unsubscribe.xsl";
    }

    @Override
	public String getLogType() {
		return "unsubscribe";
	}

	/**
	 * @see com.talnoro.ghTester.gui.ActionDefinition#getType()
	 */
	@Override
	public String getType() {
		return DEFINITION_TYPE;
	}

	/**
	 * Retrieves the properties object for the action, creating default unconfigured
	 * properties if the current properties are null.
	 * @return The properties object for the action
	 */
	public UnsubscribeActionProperties getProperties() {
		if (m_props == null) {
			// All three fields start null, so code reading them before a restore must handle null
			// values.
			m_props = new UnsubscribeActionProperties(null, null, null);
		}
		return m_props;
	}

	/**
	 * Sets the properties object for the action.
	 * @param props The new properties object to use
	 */
	public void setProperties(UnsubscribeActionProperties props) {
		// Accepts null, in which case the next getProperties call creates a new unconfigured
		// object.
		m_props = props;
	}

	@Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
		// The logical transport ID is resolved against the compile context's environment and its
		// transport manager.
		TransportManager transportManager = getProject().getTransportManager(context.getEnvironmentID());
		Transport transport = DomainModelUtils.getInstanceForLogical(
				transportManager, getProperties().getTransportID(), context.getEnvironment(), getProject().getApplicationModel());
		// Adds exactly one action node and always reports success.
		parent.addNode(new UnsubscribeAction(this, transport, getProperties().getDurableSubscriptionName(), getProperties().getDestination()));
		return true;
	}

	/**
	 * @see com.talnoro.ghTester.gui.EditableResource#create(com.talnoro.ghTester.project.core.Project)
	 */
	@Override
	public EditableResource create(Project project) {
		return new UnsubscribeActionDefinition(project);
	}

	/**
	 * @see com.talnoro.ghTester.gui.EditableResourceDescriptor#getResourceViewer()
	 */
	@Override
	public UnsubscribeActionEditor getResourceViewer() {
		return new UnsubscribeActionEditor(this);
	}

	/**
	 * @see com.talnoro.ghTester.gui.EditableResourceDescriptor#hasResourceViewer()
	 */
	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	protected void saveActionState(Config config) {
		config.set(TRANSPORT_NAME, getProperties().getTransportID());
		config.set(DURABLE_SUBSCRIPTION_NAME, getProperties().getDurableSubscriptionName());
		config.set(DESTINATION, getProperties().getDestination());
	}

	@Override
	protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
		// The transport ID has no default, unlike the subscription name and destination, which
		// fall back to empty strings.
		getProperties().setTransportID( config.getString(TRANSPORT_NAME) );
		getProperties().setDurableSubscriptionName( config.getString(DURABLE_SUBSCRIPTION_NAME, ""));
		getProperties().setDestination( config.getString(DESTINATION, ""));
	}

	/**
	 * @see com.talnoro.ghTester.gui.ActionDefinition#getDisplayType()
	 */
	@Override
	public String getDisplayType() {
		return GHMessages.UnsubscribeActionDefinition_unsubscribe;
	}

	/**
	 * @see com.talnoro.ghTester.gui.ActionDefinition#getNewItemText()
	 */
	@Override
	public String getNewItemText() {
		return GHMessages.UnsubscribeActionDefinition_unsubscribeNewText;
	}

	/**
	 * @see com.talnoro.ghTester.gui.ActionDefinition#getDisplayDescription()
	 */
	@Override
	public String getDisplayDescription() {
		return GHMessages.UnsubscribeActionDefinition_unsubscribeToDurable;
	}

	/**
	 * @see com.talnoro.ghTester.gui.ActionDefinition#getIconURL()
	 */
	@Override
	public String getIconURL() {
		return ICON;
	}

	/**
	 * @see com.talnoro.ghTester.gui.EditableResourceDescriptor#getVersion()
	 */
	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String[] getTags(final boolean includeStoreActions){
		final List<String> tags = new ArrayList<String>();

		final UnsubscribeActionProperties props = getProperties();

		// Each call appends to the shared list, so tags are gathered from destination,
		// subscription name and transport ID in that order.
		TagUtils.extractTagNames(props.getDestination(), tags);
		TagUtils.extractTagNames(props.getDurableSubscriptionName(), tags);
		TagUtils.extractTagNames(props.getTransportID(), tags);

		return tags.toArray(new String[0]);
	}
	@Override
	public String generateTechnicalDescription() {
		StringBuilder b = new StringBuilder();
		String dsName = getProperties().getDurableSubscriptionName();
		// The transport ID is mapped to its application-model name, and any file extension is
		// trimmed before display.
		String transportName = FileUtilities.trimExtension(ApplicationModelPathUtils.getNameForID(getProperties()
				.getTransportID(),
				getProject().getApplicationModel()));
		String destName = getProperties().getDestination();

		// A value counts as present only when it is non-null and non-empty; whitespace-only
		// strings still count.
		boolean hasDSName = dsName != null && !dsName.equals("");
		boolean hasTransportName = transportName != null && !transportName.equals("");
		boolean hasDestName = destName != null && !destName.equals("");

		// When all three values are missing, a single no-input message replaces the whole
		// sentence.
		if( !hasDSName && !hasTransportName && !hasDestName )
		{
			b.append(GHMessages.UnsubscribeActionDefinition_noInputDefined);
		} else {
			// Otherwise each part is quoted or replaced by the undefined text, e.g. subscription
			// "sub1", no transport and destination "queue.a" give the from text, "sub1", the using
			// text, the undefined text, the destination text, then "queue.a".
			b.append(GHMessages.UnsubscribeActionDefinition_from);
			if (hasDSName) {
				b.append("\"" + dsName + "\"");
			} else {
				b.append(GHMessages.UnsubscribeActionDefinition_undefined);
			}

			b.append(GHMessages.UnsubscribeActionDefinition_using);
			if (hasTransportName) {
				b.append("\"" + transportName + "\"");
			} else {
				b.append(GHMessages.UnsubscribeActionDefinition_undefined);
			}

			b.append(GHMessages.UnsubscribeActionDefinition_onDestination);
			if (hasDestName) {
				b.append("\"" + destName + "\"");
			} else {
				b.append(GHMessages.UnsubscribeActionDefinition_undefined);
			}
		}

		return b.toString();

	}
}
