/*
 * Editable project resource that defines where a schema comes from. The source settings live in a
 * Config owned by this object, and the source type comes from the schema source template.
 * saveResourceState writes the template's type name, a copy of the source settings and the
 * identity provider state as child configs of the resource config. restoreResourceState reads them
 * back: it takes the identity child out first, then treats the first remaining child as the source
 * settings.
 */
package com.talnoro.ghTester.gui.schema;

import com.talnoro.a3.a3utils.schema.SchemaSourceTemplate;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.ApplicationModelUtils;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.identity.IdentityEditableResourceIdentityProvider;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.identity.IdentityProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

public abstract class SchemaSourceDefinition extends AbstractEditableResource implements EditableResourceDescriptor
{
	public final static String SCHEMA_SOURCE_TEMPLATE_NAME = "schemaSourceTemplateName";

	private SchemaSourceTemplate m_schemaSourceTemplate;

	/**
	 * Holds the source settings. Save and restore copy the whole contents in and out; this object
	 * is never replaced.
	 */
	protected Config m_schemaSourceConfig = new SimpleXMLConfig();
	private IdentityProvider m_identityProvider;

	public SchemaSourceDefinition(Project project, SchemaSourceTemplate schemaSourceTemplate)
	{
		super(project);
		setSchemaSourceTemplate(schemaSourceTemplate);
	}

	public IdentityProvider getIdentityProvider()
	{
		// Created lazily for the project on first use. The setter rejects null, so once this is
		// set it stays non-null.
		if (m_identityProvider == null)
		{
			m_identityProvider = new IdentityEditableResourceIdentityProvider(getProject());
		}

		return m_identityProvider;
	}

	public void setIdentityProvider(IdentityProvider identityProvider)
	{
		if (identityProvider == null)
		{
			throw new IllegalArgumentException("Cannot set a null IdentityProvider");
		}

		m_identityProvider = identityProvider;
	}

	/**
	 * The target is cleared first, so it ends up holding exactly these settings.
	 */
	public void saveSchemaSourceState(Config config)
	{
		config.clear();
		m_schemaSourceConfig.copyTo(config);
	}

	public void restoreSchemaSourceState(Config config)
	{
		m_schemaSourceConfig.clear();
		config.copyTo(m_schemaSourceConfig);
	}
	
	/**
	 * Fills the given config, or a new one when null, and returns it. The sourceType is chosen by
	 * whether the text parses as a java.net.URL. A string with a known protocol prefix gets 102; a
	 * plain relative path has no protocol, throws MalformedURLException and gets 101.
	 */
	static public Config createSchemaSourceConfig(String uri, Config config){
	    if (config == null){
	        config = new SimpleXMLConfig();
        }
        config.setName("schemaSourceConfig");
        config.setString("uri", uri);
        try {
            new URL(uri); // Test for network URI
            config.set("sourceType", (short) 102);
        } catch (MalformedURLException e) { // can't treat as a URL so must be a file name
            config.set("sourceType", (short) 101);
        }
        return config;
	}

	@Override
	public void saveResourceState(Config resourceConfig)
	{
		// The template is stored by its source type's text.
		resourceConfig.setString(SCHEMA_SOURCE_TEMPLATE_NAME, getSchemaSourceTemplate().getSourceType().text());

		// The settings child is written without a name. On restore, it is found by position rather
		// than by name.
		Config schemaConfig = resourceConfig.createNew();
		saveSchemaSourceState(schemaConfig);
		resourceConfig.addChild(schemaConfig);

		Config idConfig = resourceConfig.createNew("identityProvider");
		getIdentityProvider().saveState(idConfig);
		resourceConfig.addChild(idConfig);
	}

	@Override
	public void restoreResourceState(Config resourceConfig, ResourceDeserialisationContext context)
	{
		Config idConfig = resourceConfig.getChild("identityProvider");
		if (idConfig != null)
		{
			getIdentityProvider().restoreState(idConfig);
			// The identity child is removed from the passed config, so the iterator below sees the
			// settings child first. This changes the caller's config.
			resourceConfig.removeChild(idConfig);
		}

		Iterator<Config> i = resourceConfig.getChildren_iterator();
		if (i.hasNext())
		{
			restoreSchemaSourceState(i.next());
		}
	}

	@Override
	public String getVersion()
	{
		return "1.0";
	}

	@Override
	public ResourceViewer<SchemaSourceDefinition> getResourceViewer(){return new SchemaSourceEditor(this);}

	@Override
	public boolean hasResourceViewer(){return true;}

	public final SchemaSourceTemplate getSchemaSourceTemplate()
	{
		return m_schemaSourceTemplate;
	}

	public final void setSchemaSourceTemplate(SchemaSourceTemplate schemaSourceTemplate)
	{
		m_schemaSourceTemplate = schemaSourceTemplate;
	}

	/**
	 * Retrieve the long name for this schema template element
	 *
	 * @return The long name for this element
	 *         Requests the description from the template
	 */
	@Override
	public String getDisplayDescription()
	{
		String result = null;

		// The template's short description is used when available. The application item name is
		// the fallback when it returns null.
		if ( m_schemaSourceConfig != null && m_schemaSourceTemplate != null )
		{
			result = m_schemaSourceTemplate.getShortSelfDescribingString( m_schemaSourceConfig );
		}

		if ( result == null )
		{
			result = ApplicationModelUtils.getApplicationItemName( this );
		}

		return result;
	}

	public void setInlineSource(String inlineSource){}
}
