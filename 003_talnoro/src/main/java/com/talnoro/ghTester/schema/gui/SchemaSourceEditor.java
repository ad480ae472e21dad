/*
 * Provides the editing panel for a SchemaSourceDefinition, built lazily: getJpMain wraps
 * getJpSource, which obtains the factory-supplied SchemaSourcePanel along with its identity
 * selector and proxy settings panel. The panel starts from a copy of the resource's current schema
 * source state and reports edits through onA3GUIPanelEvent, which marks the editor dirty. doSave
 * writes the panel's state back into the resource. The Analyse button, present only for analysable
 * factories, saves first and then opens a wizard on the resource.
 */
package com.talnoro.ghTester.schema.gui;

import com.talnoro.a3.a3core.A3GUIPaneEvent;
import com.talnoro.a3.a3core.A3GUIPaneListener;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtensionRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.url.GhtUrlStreamHandlerService;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.schema.wsi.AnalyseSchemaWizard;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.schema.factory.SchemaSourceLocationRenderer;
import com.talnoro.schema.factory.swing.AnalyseSchemaSourceFactory;
import com.talnoro.schema.factory.swing.SchemaSourcePanel;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.wizard.WizardDialog;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SchemaSourceEditor extends AbstractResourceViewer<SchemaSourceDefinition> implements A3GUIPaneListener {

    private JPanel m_jpMain;

    private TagSupport m_tagSupport;

    private JPanel m_jpSource;

    private SchemaSourcePanel m_schemaSourcePanel;

    /**
     * Filled when the source panel is built and written back to the resource on save.
     */
    private IdentityProvider m_identityProvider;

    private ProxyExtension.ProxySettingsPanel m_proxyPanel;

    public SchemaSourceEditor(SchemaSourceDefinition res) {
        super(res);

        Config config = new SimpleXMLConfig();
        res.saveSchemaSourceState(config);
    }

    /**
     * getSchemaSourcePanel must run before setIdentityProvider, because it is what fills
     * m_identityProvider; passing null would make the resource throw IllegalArgumentException.
     * restoreSchemaSourceState replaces the resource's whole config with the panel's values.
     */
    @Override
    public void doSave() {
        SimpleXMLConfig config = new SimpleXMLConfig();
        getSchemaSourcePanel().saveState(config);
        getResource().restoreSchemaSourceState(config);
        getResource().setIdentityProvider(m_identityProvider);
    }

    @Override
    public JComponent getComponent(Component parent) {
        return getJpMain();
    }

    /**
     * Only event id 79 is acted on, and it marks the editor dirty; other panel events are ignored.
     */
    @Override
    public void onA3GUIPanelEvent(A3GUIPaneEvent e) {
        if(e.getId() == 79)
        {
            fireDirty();

            Config config = new SimpleXMLConfig();
            getSchemaSourcePanel().saveState(config);
        }
    }

    private JPanel getJpMain() {
        if (m_jpMain == null) {
            m_jpMain = new JPanel(new BorderLayout());
            m_jpMain.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            m_jpMain.add(getJpSource(), BorderLayout.CENTER);
        }
        return m_jpMain;
    }

    /**
     * Built once. The identity provider and proxy panel are created first because the factory's
     * panel embeds the identity selector and the proxy panel. The proxy panel shows saved settings
     * only when the definition has a proxy definition; otherwise it keeps its defaults.
     */
    protected SchemaSourcePanel getSchemaSourcePanel() {
        if (m_schemaSourcePanel == null) {
            SchemaSourceDefinition def = getResource();
            m_identityProvider = def.getIdentityProvider();
            String indentityLabel = m_identityProvider.getSelectorComponentLabel();

            Component identityEditingComponent = m_identityProvider.getSelectorComponent(getInput());
            m_proxyPanel = ProxyExtensionRegistry.getK8sHttpProxyExtension().createEditorPanel(getTagSupport(), getInput());
            if (def.getProxyDefinition() != null) {
                m_proxyPanel.setSettings(def.getProxyDefinition());
            }

            m_schemaSourcePanel = def.getSchemaSourceFactory().getSchemaSourcePanel( getTagSupport(), UserProfile.getInstance(), indentityLabel, identityEditingComponent,
                    new SchemaSourceLocationRenderer() {

                        @Override
                        public String getRenderString(String location) {
                            try {
                                location = IDNUtils.decodeHostWithinURI(location);

                                URL locationUrl = new URL(location);
                                if (!"ght".equals(locationUrl.getProtocol())) {
                                    return location;
                                }

                                IApplicationItem item =
                                    getResource().getProject().getApplicationModel().getItem(GhtUrlStreamHandlerService.getApplicationID(locationUrl));
                                if (item == null) {
                                    return location;
                                }
                                return "ght://" + item.getName() + locationUrl.getPath();
                            } catch (Exception ex) {
                                return location;
                            }
                        }
                    }, m_proxyPanel);
        }
        return m_schemaSourcePanel;
    }
    
    /**
     * Analysable sources get three columns: a fill column for the panel, a 5-pixel gap and a
     * preferred-width column for the Analyse button, at cells 0,0 and 2,0. Other sources get a
     * single fill column.
     */
    protected JPanel getJpSource() {
        if (m_jpSource == null) {
            if (isAnalysibleSchemaSource()) {
                m_jpSource = new JPanel(new TableLayout(new double[][]{
                    {TableLayoutConstants.FILL, 5, TableLayoutConstants.PREFERRED},
                    {TableLayoutConstants.PREFERRED}}));
            } else {
                m_jpSource = new JPanel(new TableLayout(new double[][]{
                    {TableLayoutConstants.FILL},
                    {TableLayoutConstants.PREFERRED}}));
            }
            
            m_jpSource.setBorder(BorderFactory.createEmptyBorder());
            
            SchemaSourcePanel panel = getSchemaSourcePanel();
            if (panel != null) {
                SchemaSourceDefinition def = getResource();
                // The panel's component is seeded with a fresh config holding the resource's
                // current state; the resource itself changes only when doSave restores the panel's
                // state into it.
                SimpleXMLConfig config = new SimpleXMLConfig();
                def.saveSchemaSourceState(config);
                
                m_jpSource.add(panel.getComponent(config),  "0,0");
                if (isAnalysibleSchemaSource()) {
                    m_jpSource.add(createAnalyseButton(), "2,0");
                }
                
                // Registering here is what routes the panel's events to onA3GUIPanelEvent.
                panel.addA3GUIPanelListener(this);
            } else {
                // When the factory supplies no panel, the source area stays empty.
                m_jpSource.removeAll();
            }
        }
        
        return m_jpSource;
    }
    
    /**
     * One TagSupport per editor, shared by the proxy panel and the schema source panel.
     */
    private TagSupport getTagSupport() {
        if (m_tagSupport == null) {
            m_tagSupport = new TagSupport(new ProjectTagDataStore(getResource().getProject()));
        }
        return m_tagSupport;
    }
    
    private JButton createAnalyseButton() {
        JButton button = new JButton(GHMessages.SchemaSourceEditor_analyse);
        button.setMnemonic(GHMessages.SchemaSourceEditor_analyse_mnemonic.charAt(0));
        button.setToolTipText(GHMessages.SchemaSourceEditor_analyseTheSchemaSourceForValidityAndFeatureSupport);
        button.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Saving first lets the wizard analyse the values currently in the editor, even
                // ones the user has not saved yet.
                doSave();
                AnalyseSchemaWizard wizard = new AnalyseSchemaWizard(getResource());
                WizardDialog analyseSchemaDialog = new WizardDialog(SchemaSourceEditor.this.getJpMain(), GHMessages.SchemaSourceEditor_analyseSchema, wizard);
                GeneralGUIUtils.centreOnScreen(analyseSchemaDialog);
                analyseSchemaDialog.setVisible(true);
            }

        });
        
        // Registers the button under the name analyze so interactive guides can find it.
        GuideAccessibles.setGuideAccessible(button, "analyze", new GuideAccessible(button));
        
        return button;
    }
    
    /**
     * Decides both the layout columns in getJpSource and whether the Analyse button is added at
     * all.
     */
    private boolean isAnalysibleSchemaSource() {
        return getResource().getSchemaSourceFactory() instanceof AnalyseSchemaSourceFactory;
    }
    
}
