/*
 * Base class for actions that work on messages: it owns a MessageDefinition holding header and
 * body field trees, creates it on demand, and postpones restoring its saved state until it is
 * first needed. restoreActionState only records the config and context in m_restore;
 * getDefinitionProperties then creates the definition if needed, restores it from that pair,
 * reapplies the header and body proxies and clears the pair. Saving, tag listing, reference
 * collection and the resource viewer all go through getDefinitionProperties, so they see the
 * restored state. The class also resolves the bound transport for a compile context, looks up
 * transport templates and names with a fallback to an optional TechnicalViewDataLookup, and
 * chooses an import target from the containing resource's type.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.MessageActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandler;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandlerProvider;
import com.talnoro.ghTester.gui.messagecomparison.MessageActionExpectedHandler;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.GetTransportNames;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TransportTemplateRegistry;
import com.talnoro.ghTester.message.importer.ImportTarget;
import com.talnoro.ghTester.message.importer.StubEditorV2ImportTarget;
import com.talnoro.ghTester.message.importer.TestImportTarget;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.AbstractMessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProxy;
import com.talnoro.ghTester.schema.SchemaUtils;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.lang.Provider;
import com.talnoro.management.Manager;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.PairValue;
import com.google.common.base.Function;

import java.text.MessageFormat;
import java.util.Set;

/**
 * Implementations of this class provide {@link Action}s that deal with messages. Such actions can
 * be viewed and configured via the action editors that are returned as their {@linkplain #getResourceViewer(TagFrameProvider) resource viewers}.
 */
public abstract class MessageActionDefinition extends ActionDefinition implements TransportTemplateRegistry, GetTransportNames, TransportHeaderSchemaNameSuffix, MessagePropertiesProvider, ExpectedHandlerProvider<MessageActionDefinition> {

	/**
	 * Null until first requested through getDefinitionProperties or supplied through
	 * setDefinitionProperties.
	 */
	private MessageDefinition					m_definitionProperties;

	/**
	 * Optional fallback for template and name lookups that the project cannot answer; may be null,
	 * in which case those lookups return the project's result alone.
	 */
	private TechnicalViewDataLookup       m_lookup;
	/*
	 * if set, stores a config object describing the state of an unloaded MessageDefinition, until
	 * such times as we need to load the proper definition
	 */
	private PairValue<Config, ResourceDeserialisationContext> m_restore;

	public MessageActionDefinition(Project project) {
		super(project);
	}
	
	@Override
	public String getGroupName() {
		return ActionDefinition.GROUP_NAME_MESSAGING;
	}
	
	/**
	 * @return the definitionProperties
	 */
	@Override
	public MessageDefinition getDefinitionProperties() {

		// The schema provider and the header or body part are put into each tree's context only
		// when a project is present; without one the trees are created bare.
		if (m_definitionProperties == null) {
			m_definitionProperties = createPropertiesInstance();

			if (getProject() != null) {
				m_definitionProperties.getHeader().getTreeContext().put(SchemaProvider.class, getProject().getSchemaProvider());
				m_definitionProperties.getHeader().getTreeContext().put(Part.class, Parts.HEADER);
				m_definitionProperties.getBody().getTreeContext().put(SchemaProvider.class, getProject().getSchemaProvider());
				m_definitionProperties.getBody().getTreeContext().put(Part.class, Parts.BODY);
			}
		}

		// The props are lazy loaded the first time they are actually
		// used rather than when the config is set
		if (m_restore != null)
		{
			// Runs at most once per call to restoreActionState, because m_restore is cleared
			// below.
			m_definitionProperties.restoreState(m_restore.getFirst(),m_restore.getSecond());

			// re-apply the header and body proxies from the restored config
			m_definitionProperties.setHeaderProxy(getHeaderProxy());
			m_definitionProperties.setBodyProxy(getBodyProxy());

			// Cleared only after both proxies are reapplied, for the reason given above.
			m_restore = null;
		}

		return m_definitionProperties;
	}

	MessageDefinitionProxy getHeaderProxy() {
		// While a restore is pending the proxy is built from the saved config, and a null result
		// is replaced by NullProxy, so this branch never returns null.
		if (m_restore != null) {
			final MessageDefinitionProxy proxy = MessageDefintionProxys.newHeaderProxy(m_restore.getFirst(), getProject());
			return proxy == null ? MessageDefinition.NullProxy : proxy;
		}

		// With nothing pending this goes through getDefinitionProperties, which creates the
		// definition if it does not exist yet.
		return getDefinitionProperties().getHeaderProxy();
	}

	MessageDefinitionProxy getBodyProxy() {
		if (m_restore != null) {
			final MessageDefinitionProxy proxy = MessageDefintionProxys.newBodyProxy(m_restore.getFirst(), getProject());
			return proxy == null ? MessageDefinition.NullProxy : proxy;
		}

		return getDefinitionProperties().getBodyProxy();
	}


	/**
	 * @param definitionProperties
	 *            the definitionProperties to set
	 */
	public void setDefinitionProperties(MessageDefinition definitionProperties) {
		m_definitionProperties = definitionProperties;
		// Discards any pending restore so a later getDefinitionProperties does not overwrite the
		// definition just supplied.
		m_restore = null;
	}

    @Override
    protected void saveActionState( Config config )
    {
        // Forces any pending restore first, so an action that was restored but never opened is
        // saved with its restored state rather than an empty definition.
        final MessageDefinition messageDefinition = getDefinitionProperties();
        messageDefinition.saveState(config);

        // Proxy details are written to the config separately from the definition's own state.
        MessageDefintionProxys.saveState(config, messageDefinition);
    }

    @Override
    protected void restoreActionState( Config config, ResourceDeserialisationContext context )
    {
        // Only records the config and context; the actual restore is deferred to the next
        // getDefinitionProperties call.
        m_restore = PairValue.of(config, context);
        // If the definition is already in use it is restored at once, so existing holders of it
        // see the new state; otherwise loading waits until first access.
        if (m_definitionProperties != null) {
        	getDefinitionProperties();
        }
    }
	
	@Override
	public final MessageActionEditorViewer getResourceViewer(final TagFrameProvider tagFrameProvider) {
		// The header and body trees are wrapped together for the schema listeners; the provider
		// creates the viewer when needed and the function extracts its editor.
		return AbstractMessageActionEditor.setupSchemaAppliedListeners(getProject(),
				Envelopes.create(getDefinitionProperties().getHeader(), getDefinitionProperties().getBody()),
				new Provider<MessageActionEditorViewer>() {
					@Override
					public MessageActionEditorViewer get() {
						// The tag frame provider is handed both to the editor when it is created
						// and to the viewer that wraps it.
						MessageActionEditorViewer viewer = createActionEditorViewer(createMessageActionEditor(tagFrameProvider));
						viewer.setTagFrameProvider(tagFrameProvider);
						return viewer;
					}
				},
				new Function<MessageActionEditorViewer, MessageActionEditor>() {
					@Override
					public MessageActionEditor apply(MessageActionEditorViewer viewer) {
						return viewer.getActionEditor();
					}
				});
	}
	
	/**
	 * Wraps the given message action editor to create an editor viewer
	 * 
	 * @param editor
	 *            the message action editor
	 * @return a message action editor viewer wrapping the given editor
	 */
	protected MessageActionEditorViewer createActionEditorViewer(final MessageActionEditor editor) {
		return new MessageActionEditorViewer(this, editor);
	}
	
	protected abstract MessageActionEditor createMessageActionEditor(TagFrameProvider tagFrameProvider);

	protected Transport getTransport(CompileContext cxt) throws UnboundResourceException{
		// The stored transport ID is logical and is resolved to a concrete transport for the
		// context's environment.
		String logicalID = getDefinitionProperties().getTransportID();
		Environment env = cxt.getEnvironment();
		IApplicationModel model = getProject().getApplicationModel();
		
		TransportManager transportManager = getProject().getTransportManager(cxt.getEnvironmentID());
		Transport transport = DomainModelUtils.getInstanceForLogical(transportManager, logicalID, env, model);
		if(transport == null){
			String msg;
			// Two error cases: the ID names an application model item that has no physical binding
			// in this environment, or the ID is not in the model at all.
			if (model.containsItem(logicalID)) {
				String nameForID = ApplicationModelPathUtils.getNameForID(logicalID, getProject().getApplicationModel());
				// The environment name is passed without its extension, split on "/"; with no
				// environment the message argument is null.
				msg = MessageFormat.format(GHMessages.MessageActionDefinition_noPhysicalBindingFound, nameForID, env == null? null: FileUtilities.getFilenameWithoutExtension(env.getName(), "/"));
			}else{
				msg = GHMessages.MessageActionDefinition_theTransport;
			}
				
			throw new UnboundResourceException(msg);
			
		}
		
		// A resolved transport whose display name contains the text "null" anywhere is rejected as
		// not set up, even though a transport was found.
		if(transport.getDisplayName().contains("null")){
			String nameForID = ApplicationModelPathUtils.getNameForID(logicalID, getProject().getApplicationModel());
			String msg = MessageFormat.format(GHMessages.MessageActionDefinition_transportNotSetupCorrectly, nameForID, env == null? null: FileUtilities.getFilenameWithoutExtension(env.getName(), "/"));
			throw new UnboundResourceException(msg);
		}
		
		return transport;
	}

	/**
	 * Thrown by getTransport with a message naming the transport and environment, or with a
	 * generic message when the ID is unknown.
	 */
	public static class UnboundResourceException extends Exception {

		public UnboundResourceException(String msg) {
			super(msg);
		}

	}

	public MessageDefinition createPropertiesInstance() {
		// Header and body start as separate empty trees of the native MESSAGE type.
		MessageFieldNode header = MessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance());
		MessageFieldNode body = MessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance());
		return new MessageDefinition(null, "", header, body); //$NON-NLS-1$
	}

	@Override
	public Set<String> getDirectReferences() {
		// Adds to the set returned by the superclass: the transport ID when one is set, plus the
		// external schema sources referenced from the body tree.
		final Set<String> ret = super.getDirectReferences();
		final MessageDefinition props = getDefinitionProperties();
		
		if (props.getTransportID() != null) {
			ret.add(props.getTransportID());
		}
		
		final MessageFieldNode body = props.getBody();
		if (body != null) {
			ret.addAll(SchemaUtils.getExternalSchemaSources(getProject(), MessageFieldNodes.getReferencedSchemaNames(body)));
		}
		
		return ret;
	}
	
	public abstract boolean isPublishBased();

	@Override
	public String[] getTags(final boolean includeStoreActions) {
		final MessageDefinition messageDefinition = getDefinitionProperties();
        // Tags are gathered from the header tree and then the body tree.
        return MessageActionUtils.getTags(includeStoreActions, new MessageFieldNode[] { messageDefinition.getHeader(), messageDefinition.getBody() });
	}

	@Override
	public String[] getStoreTags() {
		final MessageDefinition messageDefinition = getDefinitionProperties();
        return MessageActionUtils.getStoreTags(new MessageFieldNode[] { messageDefinition.getHeader(), messageDefinition.getBody() });
	}	
	
	/**
	  * @see com.talnoro.ghTester.gui.resourceviewer.testeditor.TransportTemplateRegistry
	  */
	@Override
	public TransportTemplate getTemplate(String transportID) throws Exception {
		// The project is consulted first; the lookup is used only when the project has no template
		// for the ID and a lookup has been set.
		TransportTemplate template = TransportUtils.getTransportTemplateUsingID(getProject(), transportID);
		if(template == null && m_lookup != null) {
			template = m_lookup.getTemplate(transportID);
		}
		return template;
	}

	@Override
	public String get(String transportID) {
		// Returns the application model item's name when the ID is known there, otherwise the
		// lookup's answer, otherwise null.
		IApplicationItem transportItem = getProject().getApplicationModel().getItem(transportID);
		if(transportItem != null) {
			return transportItem.getName();
		}
		else if(m_lookup != null) {
			return m_lookup.get(transportID);
		}
		
		return null;
	}
	
	public void setTempDataLookup(TechnicalViewDataLookup lookup){
		m_lookup = lookup;
	}
	
	/**
	 * Create the target that will be responsible for taking the data coming <br>
	 * from the message editor and writing it to the test node.<br>
	 * 
	 * @return the import target, or null if the containing resource is not a stub or test
	 */
	protected ImportTarget createImportTarget() {
		TestDefinition test = getContainingTest();
		// An action that is not inside a test or stub has no import target.
		if(test == null){			return null;		}
		
		String resourceType = test.getType();	

		// The cast to StubDefinition happens only after the type check; a stub without a model
		// falls through to the final branch and yields null.
		if ( resourceType.equals("stub_resource") && ((StubDefinition) test).hasModel()) //$NON-NLS-1$
		{
			return new StubEditorV2ImportTarget((StubDefinition) test, test.getTestNodeFromID(getID()));
		}
		else if(resourceType.equals("test_resource") || resourceType.equals("test_template_resource")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// Tests and test templates both write through the containing test's editor, which is
			// cast from its resource viewer.
			return new TestImportTarget((TestEditor) test.getResourceViewer(), test.getTestNodeFromID(getID()));
		}
		else
		{
			return null; 
		}
	}

	@Override
	public ExpectedHandler<MessageActionDefinition> getExpectedHandler() {
		// A new handler is created on each call.
		return new MessageActionExpectedHandler(this);
	}
}
