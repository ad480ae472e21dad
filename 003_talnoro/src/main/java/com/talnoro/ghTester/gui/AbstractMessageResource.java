/*
 * Persists an editable message resource as a configuration tree, keeping its message definition
 * (transport, formatter, header and body field trees) together with its tag data store. Saving
 * writes a named child for each part, plus the tag store when one exists, and then stamps a
 * version. Restoring reads whichever children are present, migrates the message when the stored
 * version is missing or differs from the current one, and rebuilds the tags. A listener on the tag
 * data store turns every tag change into a resource-changed event.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3utils.MessageConfig;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContext;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContextFactory;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreListener;
import com.talnoro.tags.TagDataStores;
import com.talnoro.type.NativeTypes;

import java.util.Arrays;
import java.util.List;

public abstract class AbstractMessageResource extends AbstractEditableResource {

	/**
	 * Created lazily; setting it to null makes the next getMessageProperties call create a fresh
	 * default.
	 */
	private MessageDefinition m_messageProperties;
		
	public AbstractMessageResource(Project project) {
		super(project);
	}
	
    public MessageDefinition getMessageProperties() {
        if (m_messageProperties ==  null){
            // The default definition has an empty transport and formatter, and separate header and
            // body trees, each created as a native message type.
            m_messageProperties = new MessageDefinition("", "", MessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance()), MessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return m_messageProperties;
    }
    
    public void setMessageProperties(MessageDefinition messageProperties) {
		m_messageProperties = messageProperties;
	}
    
    @Override
    public ResourceViewer<AbstractMessageResource> getResourceViewer() {
        // A new editor is created on every call, bound to this resource and its tag data store.
        return new GHMessageResourceEditor(this, getTagDataStore());
    }
	
	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	public void saveResourceState(Config config) {
		
		config.set("id", getID());  // nls exception //$NON-NLS-1$
		// The root node is renamed as well as given the resource id, and each part goes into its
		// own named child created from this config.
		config.setName("a3Message");  // nls exception //$NON-NLS-1$ 
		
		Config trans = config.createNew();
		trans.setName("transport"); // nls exception //$NON-NLS-1$
		trans.set("name", getMessageProperties().getTransportID()); // nls exception //$NON-NLS-1$
		config.addChild(trans);
		
		Config form = config.createNew();
		form.setName("formatter"); // nls exception //$NON-NLS-1$
		form.set("name", getMessageProperties().getFormatter()); // nls exception //$NON-NLS-1$
		config.addChild(form);
		
		Config headerConfig = config.createNew();
		headerConfig.setName("headerMessage"); // nls exception //$NON-NLS-1$
		MessageFieldNodeConfigSerializer.saveState(getMessageProperties().getHeader(), headerConfig);
		config.addChild(headerConfig);
		
		Config bodyConfig = config.createNew();
		bodyConfig.setName("bodyMessage"); // nls exception //$NON-NLS-1$
		MessageFieldNodeConfigSerializer.saveState(getMessageProperties().getBody(), bodyConfig);
		config.addChild(bodyConfig);
		
		if( getTagDataStore() != null ) {
			Config tagDataStoreConfig = config.createNew();
			TagDataStores.saveState(getTagDataStore(), tagDataStoreConfig);
			config.addChild( tagDataStoreConfig );
		}
		
		// Version stamping runs last, after all children have been added.
		MessageConfig.populateVersionNumber(config);
	}

	@Override
	public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
		// Each child is optional; a missing one leaves the matching part of the definition as it
		// was, which on a fresh resource is the lazy default.
		Config transport = config.getChild("transport"); // nls exception //$NON-NLS-1$
		if (transport != null) {
			String transportName = transport.getString("name"); // nls exception //$NON-NLS-1$
			getMessageProperties().setTransportID(transportName);
		}
		
		Config formatter = config.getChild("formatter"); // nls exception //$NON-NLS-1$
		if (formatter != null){
			String formatterName = formatter.getString("name"); // nls exception //$NON-NLS-1$
			getMessageProperties().setFormatter(formatterName);
		}
		
		Config header = config.getChild("headerMessage"); // nls exception //$NON-NLS-1$
		if( header != null ) {
			// Header and body are restored with different deserialisation contexts: the default
			// one for the header and a transform context for the body.
			DeserialisationContext msgContext = DeserialisationContextFactory.createDefaultContext();
			MessageFieldNodeConfigSerializer.restoreState(getMessageProperties().getHeader(), header, msgContext);
		}
		
		Config body = config.getChild("bodyMessage"); // nls exception //$NON-NLS-1$
		if (body != null) {
			DeserialisationContext msgContext = DeserialisationContextFactory.createTransformContext(true);
			MessageFieldNodeConfigSerializer.restoreState(getMessageProperties().getBody(), body, msgContext);
		}
		
		String version = config.getString("_version", null);  // nls exception //$NON-NLS-1$
		// Migration runs after transport, formatter, header and body are read, so it works on the
		// restored definition; a missing _version also triggers it.
		if (version == null || !version.equals(getVersion())) {
    		//this must be a Sonic or JMS resource
			JMSAndSonicMessageMigrator.migrateJMSAndSonicMessages(getProject(), getMessageProperties(), version);
    	}
		
		if( getTagDataStore() != null ) {
			// A saved tag data store child is restored as a whole; without one, the store is
			// seeded from the tag names that getTags(true) finds in the restored resource.
			Config tdsConfig = TagDataStores.getTagDataStoreChildConfig( config );
			if( tdsConfig != null ) {
				TagDataStores.restoreState(getTagDataStore(), tdsConfig);
			} else {
				// we must be trying to maintain backward compatibility here
				List<String> tagNames = Arrays.asList(getTags(true));
				TagDataStores.addTags( getTagDataStore(), tagNames, null, "" );
			}
		}
	}

	@Override
	protected Config getResourceConfig(final Config config) {
		// No wrapping is applied; this resource's state lives directly in the given config.
		return config;
	}

	@Override
	protected void buildResourceConfig(final Config config, final Visitor<Config> reader) {
		// The reader is applied to the config itself.
		reader.visit(config);
	}
	
	@Override
	protected TagDataStoreListener getTagListener() {
		return m_tagListener;
	}
	
	/**
	 * Any tag data change is reported as a change to this whole resource.
	 */
	private final TagDataStoreListener m_tagListener = new TagDataStoreListener() {
		@Override
		public void tagDataChanged(TagDataStoreEvent event) {
			fireResourceChanged( new EditableResourceEvent(AbstractMessageResource.this) );
		}
	};
}
