/*
 * Keeps the saved settings of an iProcess connection resource and answers for it as a BPM model
 * provider. The settings live in one IProcessConnectionProperties object, which callers reach
 * through getProperties. saveResourceState writes these settings into a Config under fixed keys,
 * and restoreResourceState reads them back. The password is kept in its encrypted form and the
 * recording transport as an optional child. Every BPMNodeModelProvider method is passed on to the
 * IProcessConnection that the project's IProcessConnectionRegistry holds under this resource's ID,
 * so those calls need the registry to have an instance for that ID.
 */
package com.talnoro.ghTester.resources.iprocess;

import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.config.Config;
import com.talnoro.ghTester.bpm.core.BPMActionDefinition;
import com.talnoro.ghTester.bpm.model.BPMNodeModel;
import com.talnoro.ghTester.bpm.model.BPMNodeModelProvider;
import com.talnoro.ghTester.editableresources.model.EditableResourceConstants;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.registries.IProcessConnectionRegistry;
import com.talnoro.ghTester.resources.gui.iprocess.IProcessConnectionEditor;
import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;
import com.talnoro.iprocess.nls.GHMessages;

import java.util.Collection;

/**
 * The editable resource of an iProcess connection (type {@code iprocess_connection_resource}, file extension
 * {@code ipc}). It holds {@link IProcessConnectionProperties}; the project's
 * {@code IProcessConnectionRegistry} turns it into a live {@link IProcessConnection}, which answers for it as the
 * BPM model provider of the containers bound to it. The password is stored encrypted.
 */
public class IProcessConnectionDefinition extends AbstractEditableResource implements EditableResourceDescriptor, BPMNodeModelProvider {

	/**
	 * The resource type that getType reports.
	 */
	public static final String TEMPLATE_TYPE = EditableResourceConstants.IPROCESS_DEFINITION_TYPE;

	/**
	 * Keys of the saved Config; a renamed key no longer matches values saved under the old name.
	 */
	private static final String NAME = "name";
	private static final String HOST = "host";
	private static final String NODE = "node";
	private static final String PORT = "port";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String RECORDING_TOPIC = "recordingTopic";
	private static final String RECORDING_TRANSPORT = "recordingTransport";

	/**
	 * Final and made once, so getProperties, save and restore always work on the same object.
	 */
	private final IProcessConnectionProperties m_properties = new IProcessConnectionProperties();

	public IProcessConnectionDefinition(final Project project) {
		super(project);
	}

	public IProcessConnectionProperties getProperties() {
		return m_properties;
	}

	/**
	 * Makes an empty definition for the given project, so that any instance can act as the factory
	 * of its type.
	 */
	@Override
	public EditableResource create(final Project project) {
		return new IProcessConnectionDefinition(project);
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String getDisplayDescription() {
		// Host and node are joined by a slash: host srv1 and node swnod give "srv1/swnod", and an
		// unset value prints as "null".
		return m_properties.getHost() + "/" + m_properties.getNode();
	}

	@Override
	public ResourceViewer<IProcessConnectionDefinition> getResourceViewer() {
		return new IProcessConnectionEditor(this);
	}

	/** @return the live connection of this definition, kept by the project's connection registry */
	private IProcessConnection connection() {
		// The registry is asked on every call and nothing is cached here, so each delegating
		// method below uses whatever instance the registry holds for this ID at that moment.
		return ((IProcessConnectionRegistry) getProject().getRegistry(IProcessConnectionRegistry.ID)).getInstance(getID());
	}

	@Override
	public MessageType getCaseHeader() {
		return connection().getCaseHeader();
	}

	@Override
	public Collection<String> getCaseSearchParameters() {
		return connection().getCaseSearchParameters();
	}

	@Override
	public BPMNodeModel getModel() {
		return connection().getModel();
	}

	@Override
	public Collection<? extends Collection<String>> getSearchOperators() {
		return connection().getSearchOperators();
	}

	@Override
	public MessageType getTaskHeader() {
		return connection().getTaskHeader();
	}

	@Override
	public Collection<String> getTaskSearchParameters() {
		return connection().getTaskSearchParameters();
	}

	@Override
	public boolean appendDefinitionActions(final BPMActionDefinition<?, ?> actionDefintion, final Node<Action> parent, final CompileContext context) {
		return connection().appendDefinitionActions(actionDefintion, parent, context);
	}

	@Override
	public boolean isProcedureSupported() {
		return connection().isProcedureSupported();
	}

	@Override
	public boolean isQueueSupported() {
		return connection().isQueueSupported();
	}

	@Override
	public boolean isModelFromBoundEnv() {
		return connection().isModelFromBoundEnv();
	}

	@Override
	public void saveResourceState(final Config config) {
		// Values are stored as the strings the properties hold, port included, so tags in them are
		// saved unresolved.
		config.set(NAME, m_properties.getName());
		config.set(HOST, m_properties.getHost());
		config.set(NODE, m_properties.getNode());
		config.set(PORT, m_properties.getPort());
		config.set(USERNAME, m_properties.getUsername());
		try {
			// Only the encrypted text of the password is written.
			config.set(PASSWORD, m_properties.getPassword().getEncryptedPassword());
		} catch (final UnknownAlgorithmException e) {
			// the default algorithm is always registered
			throw new IllegalStateException(e);
		}
		config.set(RECORDING_TOPIC, m_properties.getRecordingTopic());
		// The transport child is written only when one is set; restore reads a missing child back
		// as no transport.
		if (m_properties.getRecordingTransport() != null) {
			final Config transport = config.createNew(RECORDING_TRANSPORT);
			m_properties.getRecordingTransport().saveState(transport);
			config.addChild(transport);
		}
	}

	@Override
	public void restoreResourceState(final Config config, final ResourceDeserialisationContext context) {
		m_properties.setName(config.getString(NAME));
		m_properties.setHost(config.getString(HOST));
		m_properties.setNode(config.getString(NODE));
		m_properties.setPort(config.getString(PORT));
		m_properties.setUsername(config.getString(USERNAME));
		// A missing password key reads as "" and gives an empty Password, with no attempt to
		// decrypt.
		final String encrypted = config.getString(PASSWORD, "");
		try {
			m_properties.setPassword(encrypted.isEmpty() ? new Password() : new Password(encrypted));
		} catch (final InvalidPasswordException e) {
			// Both password failures become IllegalArgumentException with their own message; by
			// then name, host, node, port and username are already set, while the password and the
			// recording settings keep their earlier values.
			throw new IllegalArgumentException(GHMessages.IProcessConnectionDefinition_configContainInvalidPwdException, e);
		} catch (final UnknownAlgorithmException e) {
			throw new IllegalArgumentException(GHMessages.IProcessConnectionDefinition_pwdEncodedWithUnknownAlgorithmException, e);
		}
		m_properties.setRecordingTopic(config.getString(RECORDING_TOPIC));
		final Config transport = config.getChild(RECORDING_TRANSPORT);
		m_properties.setRecordingTransport(transport == null ? null : ResourceReference.create(transport));
	}
}
