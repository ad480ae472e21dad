/*
 * Swing editor for a synchronised service component. The constructor captures the resource's
 * project tags, schema selector, registry type, URL flag, extensions and identity provider, and
 * init builds the panels. Data round-trips through SimpleXMLConfig. init saves the resource's
 * state into a fresh config and restores the identity provider and main panel from it. doSave
 * saves the panel into a new config and restores the resource from that. init must run before
 * getComponent or doSave, because m_mainPanel is null until then.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtensionRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.ssl.CertificateIdentitySelectionPanel;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.schema.schemaCollection.gui.uriSelector.ISchemaSelectorExtension;
import com.talnoro.tags.TagSupport;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.eclipse.core.runtime.IAdaptable;

public class SyncedServiceComponentViewer extends AbstractResourceViewer<SyncedServiceComponentDefinition>{

    public static String IDENTITY_ID="identityID";
    public static String IDENTITY_PROVIDER="identityprovider";


    /**
     * The main panel in this viewer.
     */
    private SyncResourceSelectorConfigPanel m_mainPanel;

    /**
     * The TagSupport for this viewers resource.
     */
    private final TagSupport m_tagSupport;

    /**
     * The list of extensions for choosing a file.
     */
    private final List<String> m_extensions;
    protected ISchemaSelectorExtension m_schemaSelectorExtension;

    private final String m_type;
    private final boolean m_forceURL;

    private final String m_identityLabel;

    private CertificateIdentitySelectionPanel m_identityEditingComponent;

    private final IdentityProvider m_identProvider;

    /**
     * Constructs a viewer for the given synced service component.
     *
     * @param res
     *            the resource we are to construct this component for
     */
    public SyncedServiceComponentViewer(final SyncedServiceComponentDefinition res) {
        super(res);

        m_tagSupport =new TagSupport(new ProjectTagDataStore(res.getProject()));
        m_schemaSelectorExtension = SyncedServiceComponentDefinition.getSchemaSelectorExtension(res.getProject());
        m_type= res.getRegistryResourceType();
        m_forceURL=res.getForceURL();
        // getExtensions returns this copy of the resource's extension list.
        m_extensions = new ArrayList<>( res.getSyncResourceExtensions());
        m_identProvider= res.getIdentityProvider();
        // The label is read from the provider before init restores the provider's saved state.
        m_identityLabel=m_identProvider.getSelectorComponentLabel();

    }

    @Override
    public void init(final IAdaptable input, final IWorkbenchPartSite site) {
        super.init(input, site);

        SyncedServiceComponentDefinition res = getResource();

        Config config = new SimpleXMLConfig();
        // One config is taken from the resource here, and both the identity provider and the main
        // panel restore from it below.
        res.saveResourceState(config);
        Config identCfg=config.getChild("identityProvider");
        // A missing "identityProvider" child leaves the provider's state as it is.
        if (identCfg!=null) {
            m_identProvider.restoreState(identCfg);
        }

        ProxyExtension.ProxySettingsPanel proxyPanel = ProxyExtensionRegistry.getK8sHttpProxyExtension().createEditorPanel(m_tagSupport, input);
        // The provider's selector component must be a CertificateIdentitySelectionPanel; any other
        // type makes this cast throw ClassCastException.
        m_identityEditingComponent=(CertificateIdentitySelectionPanel) m_identProvider.getSelectorComponent(input);
        m_mainPanel = new SyncResourceSelectorConfigPanel(m_tagSupport, m_extensions, m_schemaSelectorExtension, m_identityLabel, m_identityEditingComponent,  m_type, m_forceURL, m_identProvider, this, proxyPanel);
        // The panel is filled from the saved resource state only after it has been constructed.
        m_mainPanel.restoreState(config);
        m_identityEditingComponent.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                final Object obj = evt.getSource();
                if ((obj instanceof CertificateIdentitySelectionPanel)) {
                    // Only a "resourceSelected" change coming from the identity panel marks the
                    // editor dirty; all other property changes are ignored.
                    if ("resourceSelected".equals(evt.getPropertyName())) {
                        fireDirty();
                    }
                }
            }
        });
        GuideAccessibles.setGuideAccessibleContainerName(m_mainPanel,"ssc");
    }

    @Override
    protected JComponent getComponent(final Component parent) {
        // Inside a JFrame the panel is wrapped in a scroll pane; any other parent gets the bare
        // panel.
        if (parent instanceof JFrame) {
            JScrollPane scroll = new JScrollPane();
            scroll.getViewport().add(m_mainPanel);
            return scroll;
        } 
        return m_mainPanel;
    }

    protected List<String> getExtensions() {
        return m_extensions;
    }

    @Override
    public void doSave() {
        Config config = new SimpleXMLConfig();
        m_mainPanel.saveState(config);
        // Saving runs from the panel to a config to the resource, using a default deserialisation
        // context.
        getResource().restoreResourceState(config, ResourceDeserialisationContext.createDefaultContext());
    }
}
