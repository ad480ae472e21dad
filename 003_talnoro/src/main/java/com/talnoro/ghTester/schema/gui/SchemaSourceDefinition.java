package com.talnoro.ghTester.schema.gui;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtensionRegistry;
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
import com.talnoro.schema.factory.swing.SchemaSourceFactory;

import java.util.Iterator;

/**
 * An editable resource that encapsulates the source of a schema. The
 * implementation must know how to load the schema given the
 * corresponding specialisation of {@link Config}.
 *
 */
public abstract class SchemaSourceDefinition extends AbstractEditableResource implements EditableResourceDescriptor {

    private static final String SCHEMA_SOURCE_TEMPLATE_NAME = "schemaSourceTemplateName";

    protected final SchemaSourceFactory m_schemaSourceTemplate;

    protected Config m_schemaSourceConfig;

    private IdentityProvider m_identityProvider;

    private ProxyExtension.ProxyDefinition m_proxyDefinition;

    /**
     * @param project The project, associated with this resource.
     * @param schemaTemplate The templated related to this resource.
     */
    public SchemaSourceDefinition(Project project, SchemaSourceFactory schemaTemplate) {
        super(project);
        m_schemaSourceTemplate = schemaTemplate;
        // Starts with an empty config, so saving, display and restoring all work before any state
        // has been restored.
        m_schemaSourceConfig = new SimpleXMLConfig();
    }

    /**
     * Creates a new schema source definition under the given project.
     * @param newProject
     * @return A new {@link SchemaSourceDefinition}
     */
    @Override
    public abstract SchemaSourceDefinition create(Project newProject);

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public ResourceViewer<SchemaSourceDefinition> getResourceViewer() {
        return new SchemaSourceEditor(this);
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    /**
     * @return The representation of the template for this definition.
     */
    public final SchemaSourceFactory getSchemaSourceFactory() {
        return m_schemaSourceTemplate;
    }

    /**
     * @return the identity provider for this definition, will not be <code>null</code>;
     * by default one is created for this definition's project.
     */
    public IdentityProvider getIdentityProvider() {
        // Created lazily for the project. The setter rejects null, so once this is non-null it
        // stays non-null.
        if (m_identityProvider == null) {
            m_identityProvider = new IdentityEditableResourceIdentityProvider(getProject());
        }
        return m_identityProvider;
    }

    /**
     * Assign the identity provider.
     *
     * @param provider The provider, must not be <code>null</code>.
     */
    public void setIdentityProvider(IdentityProvider provider) {
        if (provider == null) {
            throw new IllegalArgumentException("Cannot set a null IdentityProvider");
        }
        m_identityProvider = provider;
    }

    /**
     * @return the {@link ProxyExtension.ProxyDefinition}, may be <code>null</code>.
     */
    public ProxyExtension.ProxyDefinition getProxyDefinition() {
        return m_proxyDefinition;
    }

    /**
     * Assigns the proxy definition.
     *
     * @param definition Should not be <code>null</code> but not enforced.
     */
    public void setProxyDefinition(ProxyExtension.ProxyDefinition definition) {
        m_proxyDefinition = definition;
    }

    /**
     * Save the schema source state into the configuration.
     *
     * Any existing properties in the configuration are first removed.
     *
     * @param config The destination config.
     */
    public void saveSchemaSourceState(Config config) {
        // Clearing first keeps keys already in the destination from surviving. A caller that needs
        // extra keys must set them after this call.
        config.clear();
        m_schemaSourceConfig.copyTo(config);
    }

    /**
     * Copy the properties of the provided configuration, replacing
     * any already existing properties.
     *
     * @param state The configuration to copy the properties from.
     */
    public void restoreSchemaSourceState(Config state) {
        // The incoming state fully replaces the current one; no previous key survives.
        m_schemaSourceConfig.clear();
        state.copyTo(m_schemaSourceConfig);
    }

    @Override
    public void saveResourceState(Config config) {
        // The layout is this attribute, then an unnamed schema-state child, an "identityProvider"
        // child and an optional "proxy" child. Restoring depends on it: after the named children
        // are removed, the first child left is taken as schema state.
        config.set(SCHEMA_SOURCE_TEMPLATE_NAME, getSchemaSourceFactory().getSchemaType().text());
        Config child = config.createNew();
        saveSchemaSourceState(child);
        config.addChild(child);

        Config identityChild = config.createNew("identityProvider");
        getIdentityProvider().saveState(identityChild);
        config.addChild(identityChild);

        Config proxyChild =  config.createNew("proxy");
        // "proxy" is written only when a definition exists and uses a proxy. Without that child,
        // restoring leaves the current proxy definition unchanged.
        if (getProxyDefinition() != null && getProxyDefinition().isUseProxy()) {
            getProxyDefinition().saveState(proxyChild);
            config.addChild(proxyChild);
        }

    }
    @Override
    public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
        // Restoring identity goes through getIdentityProvider, so the default provider is created
        // if none is set.
        Config identityChild = config.getChild("identityProvider");
        if (identityChild != null) {
            getIdentityProvider().restoreState(identityChild);
            // Named children are removed from the passed config as they are read. This mutates the
            // caller's config, and it ensures the loop below sees only the schema-state child.
            config.removeChild(identityChild);
        }

        Config proxyChild = config.getChild("proxy");
        if (proxyChild != null) {
            setProxyDefinition(ProxyExtensionRegistry.restore(proxyChild));
            config.removeChild(proxyChild);
        }

        // the first remaining child holds the schema source state
        Iterator<Config> i = config.getChildren().iterator();
        // If no child remains, the schema state is left as it was.
        if (i.hasNext()) {
            restoreSchemaSourceState(i.next());
        }

    }

    /**
     * Does nothing by default.
     * @param inline
     */
    public void setInlineSource(String inline) {

    }


    /**
     * @return A description for this resource, falling back to the application item name.
     */
    @Override
    public String getDisplayDescription() {
        // Falls back to the application item name when the config or factory is null, or when the
        // factory returns no description.
        if (m_schemaSourceConfig != null && m_schemaSourceTemplate != null) {
            String result = m_schemaSourceTemplate.getShortSelfDescribingString(m_schemaSourceConfig);
            if (result != null) {
                return result;
            }
        }
        return  ApplicationModelUtils.getApplicationItemName(this);
    }

}
