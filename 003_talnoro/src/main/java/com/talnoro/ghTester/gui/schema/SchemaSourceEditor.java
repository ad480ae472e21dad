/*
 * Edits a schema source definition resource in a Swing panel: a source row, holding a panel built
 * from the resource's schema source template and an Analyse button, sits above a preview area. The
 * source panel is built once, and building it also captures the resource's identity provider and
 * installs a renderer that shows "ght" URLs by application item name. Saving moves the panel's
 * state through a fresh XML config into the resource and writes the captured identity provider
 * back. Panel events reach this editor as a listener and can mark it dirty. The Analyse button
 * saves first and then opens the analysis wizard on the saved definition.
 */
package com.talnoro.ghTester.gui.schema;

import com.talnoro.a3.a3core.A3GUIPaneEvent;
import com.talnoro.a3.a3core.A3GUIPaneListener;
import com.talnoro.schema.factory.SchemaSourceLocationRenderer;
import com.talnoro.schema.factory.swing.SchemaSourcePanel;
import com.talnoro.a3.soap.wsdl.WSDLSchemaSourcePanel;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.url.GhtUrlStreamHandlerService;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.schema.schemawizard.AnalyseSchemaWizard;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.resources.registry.IRegistryResourceManager;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.schemaCollection.gui.uriSelector.ISchemaSelectorExtension;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardDialog;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This class provides a basic editor for {@link SchemaSourceDefinition}s. It
 * dynamically creates a {@link SchemaSourcePanel} based on the type of the
 * supplied resource.
 */
public class SchemaSourceEditor extends AbstractResourceViewer<SchemaSourceDefinition> implements A3GUIPaneListener {

	/**
	 * Built lazily over the project's tag data store; the tag replacer reads that same store.
	 */
	private TagSupport m_tagSupport;
	private TagDataStoreTagReplacer m_tagReplacer;
	private JPanel m_jpMain;
	private JPanel m_jpSource;
	private JPanel m_jpPreview;
	private SchemaSourcePanel m_schemaSourcePanel;
	private JButton m_jbAnalyse;
	/**
	 * Set only inside getSchemaSourcePanel and written back to the resource by doSave.
	 */
	private IdentityProvider m_identityProvider;

	public SchemaSourceEditor(SchemaSourceDefinition input) {
		super(input);
		
		// Have the definition save its schema source state once up front
		Config ssConfig = new SimpleXMLConfig();
		input.saveSchemaSourceState(ssConfig);
	}

	@Override
	public void doSave() {
		// getSchemaSourcePanel runs before the identity provider is written back, so
		// m_identityProvider has been captured by the time doSave uses it.
		SimpleXMLConfig node = new SimpleXMLConfig();
		getSchemaSourcePanel().saveState(node);			
		// The panel's edits reach the resource only through this round trip: the panel saves into
		// the config and the definition restores from it.
		getResource().restoreSchemaSourceState(node);
		getResource().setIdentityProvider(m_identityProvider);
	}

	@Override
	public JComponent getComponent(Component parent) {
		return getJpMain();
	}

	@Override
	public void onA3GUIPanelEvent(A3GUIPaneEvent ev) {
		// Events with any other id are ignored and leave the dirty state unchanged.
		if (ev.getId() == 79) {
			fireDirty();
			Config node = new SimpleXMLConfig();
			getSchemaSourcePanel().saveState(node);
		}
	}

	protected JPanel getJpMain() {
		if (m_jpMain == null) {
			m_jpMain = new JPanel(new BorderLayout());
			m_jpMain.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			
			// NORTH keeps the source row at its preferred height, while the CENTER preview takes
			// the remaining space.
			m_jpMain.add(getJpSource(), BorderLayout.NORTH);
			m_jpMain.add(getJpPreview(), BorderLayout.CENTER);
		}
		return m_jpMain;
	}

	protected JPanel getJpPreview() {
		if (m_jpPreview == null) {
			// Created once and handed to callers, who fill it; getJpMain places it in the centre.
			m_jpPreview = new JPanel(new BorderLayout());
		}
		return m_jpPreview;
	}

	/**
	 * Built once. Building it also captures the identity provider, which doSave writes back,
	 * so that provider must not be null.
	 */
	protected SchemaSourcePanel getSchemaSourcePanel() {
		if(m_schemaSourcePanel == null) {
			SchemaSourceDefinition schemaSourceDef = getResource();

			m_identityProvider = schemaSourceDef.getIdentityProvider();
			String indentityLabel = m_identityProvider.getSelectorComponentLabel();
			// The selector component is built for the editor's input, and its label comes from the
			// same provider.
			Component identityEditingComponent = m_identityProvider.getSelectorComponent(getInput());
			
			// The template decides which SchemaSourcePanel subtype is returned, so the panel type
			// follows the resource.
			m_schemaSourcePanel = schemaSourceDef.getSchemaSourceTemplate().getSchemaSourcePanel(getTagSupport(), UserProfile.getInstance(), indentityLabel, identityEditingComponent,
						new SchemaSourceLocationRenderer () {
				@Override
				public String getRenderString(String source) {
					try {
						URL url = new URL(source);
						if ("ght".equals(url.getProtocol())) {
							IApplicationItem appItem = getResource().getProject().getApplicationModel().getItem(GhtUrlStreamHandlerService.getApplicationID(url));
							// If no application item matches the id, the raw string is shown.
							if (appItem == null) {
								return source;
							}
							return "ght://" + appItem.getName() + url.getPath(); 
						}
					} catch (Exception e) {
					}
					// Any exception, such as a string that is not a URL, falls through to here and
					// returns the source unchanged.
					return source;
				}
			});
			
			// Only WSDL panels get the registry's schema selector extension, and it is null when
			// the project has no registry resource manager.
			if (m_schemaSourcePanel instanceof WSDLSchemaSourcePanel) {
				IRegistryResourceManager resourceManager = schemaSourceDef.getProject().getRegistryResourceManager();
				ISchemaSelectorExtension ext = (resourceManager == null) ? null : resourceManager.getSchemaSelectorExtension();
				((WSDLSchemaSourcePanel) m_schemaSourcePanel).setSchemaSelectorExtension(ext);
			}
		}
		
		return m_schemaSourcePanel;
	}

	protected JPanel getJpSource() {
		if (m_jpSource == null) {
			m_jpSource = new JPanel( new BorderLayout() );
			m_jpSource.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
			// Columns are fill, 5px gap, preferred, 5px gap, preferred; the panel goes in cell 0
			// and the button in cell 4, leaving column 2 empty.
			m_jpSource.setLayout( new TableLayout( new double[][] { { TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },	{ TableLayout.PREFERRED } } ));
			
			SchemaSourcePanel schemaSourcePanel = getSchemaSourcePanel();
			if (schemaSourcePanel != null) {
				SchemaSourceDefinition schemaSourceDef = getResource();
				
				SimpleXMLConfig node = new SimpleXMLConfig();
				// The panel component starts from the definition's current state, saved into a
				// fresh config.
				schemaSourceDef.saveSchemaSourceState(node);
				
				m_jpSource.add( schemaSourcePanel.getComponent(node), "0,0" );
				m_jpSource.add( getJbAnalyse(), "4,0" );
				
				// Registering here is what routes panel edits to onA3GUIPanelEvent.
				schemaSourcePanel.addA3GUIPanelListener(this);
			} else {
				m_jpSource.removeAll();				
			}
		}
		return m_jpSource;
	}

	protected TagSupport getTagSupport() {
		if (m_tagSupport == null) {
			m_tagSupport = new TagSupport(new  ProjectTagDataStore(getResource().getProject()));
		}
		return m_tagSupport;
	}

	protected TagReplacer getTagReplacer() {
		if (m_tagReplacer == null) {
			m_tagReplacer = new  TagDataStoreTagReplacer(getTagSupport().getTagDataStore());
		}
		return m_tagReplacer;
	}

	public JButton getJbAnalyse() {
		if (m_jbAnalyse == null) {
			m_jbAnalyse = new JButton("Analyse...");
			m_jbAnalyse.setMnemonic( 'A' );
			m_jbAnalyse.setToolTipText("Analyse the Schema source for validity and feature support");
			m_jbAnalyse.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Saving first matters because the wizard constructor reads the schema source
					// state from the definition, so unsaved edits would otherwise be missed.
					doSave();
					
					SchemaSourceDefinition schemaSourceDef = getResource();
					
					AnalyseSchemaWizard wizard = new AnalyseSchemaWizard(getResource().getProject(), schemaSourceDef);
					
					WizardDialog dialog = new WizardDialog(getJpMain(), "Analyse Schema", wizard);
					GeneralGUIUtils.centreOnScreen(dialog);
					dialog.setVisible(true);
				}});
		}
		return m_jbAnalyse;
	}

	protected URI getResolveLocation() {
		// SchemaTextPanel passes this project root URI to its preview pane.
		return getResource().getProject().getRoot().getLocationURI();
	}
}
