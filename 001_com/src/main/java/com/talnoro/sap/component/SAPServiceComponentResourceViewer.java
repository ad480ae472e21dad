/*
 * Provides the editor for an SAP service component: a configuration page that binds the component
 * to a physical SAP RFC transport resource, edits that transport's settings and hosts the business
 * object, RFC and IDoc panels in tabs. Construction builds the whole UI first and only then
 * listens for resource selection, because the selection panel is created while building. Each
 * selection change or transport edit rebuilds or snapshots the transport config pane and pushes
 * that config, with the selected resource ID, to every configuration panel. Applying changes
 * writes the panels back into the component, then either adds a newly created temporary transport
 * to the application model or saves the existing one, and finally updates the environment binding.
 */
package com.talnoro.sap.component;

import com.talnoro.a3.a3core.A3GUIPaneEvent;
import com.talnoro.a3.a3core.A3GUIPaneListener;
import com.talnoro.a3.sap.SAPRFCTransportEditableResourceTemplate;
import com.talnoro.a3.sap.SAPRFCTransportTemplate;
import com.talnoro.a3.sap.gui.SAPRFCTransportConfigPane;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.functionN.Lists;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.InputResourceSelectionModel;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceselection.PhysicalRenderingStrategy;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.MultiPageResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPage;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAwareJPanel;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.sap.utils.GlobMatcher;
import com.talnoro.sap.utils.IDoc;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.PairValue;
import com.google.common.base.Function;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Resource viewer for SAP service components: binds the component to a physical SAP RFC transport
 * and configures its business objects, RFCs and IDocs.
 */
public class SAPServiceComponentResourceViewer extends MultiPageResourceViewer<SAPServiceComponent> implements PropertyChangeListener, A3GUIPaneListener {

    /**
     * Builds the auto-completion list for IDoc types: the head of the first list is turned into a
     * glob with a trailing "*", and every IDoc type string of the component (the second value)
     * that matches is returned, in the component's IDoc order.
     */
    public static final Function<PairValue<List<String>, SAPServiceComponent>, List<String>> IDOC_COMPLETION_LIST_FUNCTION = new Function<PairValue<List<String>, SAPServiceComponent>, List<String>>() {
        public List<String> apply(PairValue<List<String>, SAPServiceComponent> input) {
            Iterable<IDoc> idocs = input.getSecond().getIDocs();

            // filter the whole list of IDOCs in the transport for the one the user is typing
            List<String> idocNames = new ArrayList<String>();
            // For example, a head of "ORD" gives the pattern "ORD*", which keeps the type strings
            // beginning with ORD.
            GlobMatcher matcher = GlobMatcher.compile(Lists.head(input.getFirst()) + "*");
            for (IDoc iDoc : idocs) {
                if (matcher.match(iDoc.getTypeString())) {
                    idocNames.add( iDoc.getTypeString());
                }
            }
            return idocNames;
        }
    };

    // The UI components for the business objects config
    private JPanel m_mainPanel;
    /**
     * Holds either the transport's basic config page or a prompt label; X_buildEditorPanel empties
     * and refills it on every selection change.
     */
    private JPanel m_editorPanel;
    /**
     * Created during X_buildMainPanel; listeners are added only afterwards, so it must exist
     * before X_addListeners runs.
     */
    private NewResourceSelectionPanel m_resourceSelectionPanel;
    /**
     * Replaced with a fresh pane on each X_buildEditorPanel call; this viewer listens only to the
     * current pane.
     */
    private SAPRFCTransportConfigPane m_configPane;

    // the temporary resource is the one that we are currently working on
    // but that still has not been saved to the App Model as physical
    // this resource is identified by the usage of the TempPhysicalRenderingStrategy
    private SAPRFCTransportEditableResourceTemplate m_tmpResource;

    // the ID of the physical resource bound to this component.
    // So we include this in our references
    private String m_physicalResourceID;
    /**
     * Filled once in X_buildMainPanel in tab order: business objects, RFCs, IDocs; every config
     * broadcast and apply goes through all of them.
     */
    private final Collection<SAPPanel> m_configurationPanels = new ArrayList<SAPPanel>();
	/**
	 * Its tabs are what the guide-aware main panel registers as guide accessibles.
	 */
	private JTabbedPane m_testablesTabPane;

    /**
     * Create a new viewer for the given component.
     */
    public SAPServiceComponentResourceViewer(SAPServiceComponent resource) {
        // The superclass is set up first so that getSAPComponent() already returns the component
        // while the panels are built.
        super(resource);

        // Must run before X_addListeners, since it creates the resource selection panel that the
        // listener is added to.
        X_buildMainPanel();
        X_addListeners();
    }

    /**
     * Runs when the configuration page applies changes; the panels are updated first, so the
     * component is saved with their edits even if no transport is selected.
     */
    private void X_applyChanges() {
        // Update the component from each panel, then the physical resource and its binding
        for (SAPPanel  child : m_configurationPanels) {
            child.updateComponent();
        }

        // Remembered so that getReferencedIDs reports the bound transport.
        m_physicalResourceID = m_resourceSelectionPanel.getResourceID();
        if (m_physicalResourceID == null || m_configPane == null) {
            return; // Can't change a resource that doesn't exist
        }

        Config transportConfig = new SimpleXMLConfig();
        // Snapshot of the transport settings currently shown in the editor, written into whichever
        // resource is saved below.
        m_configPane.saveState(transportConfig);

        IApplicationModel applicationModel = getSAPComponent().getProject().getApplicationModel();
        try {
            // A temporary resource only exists after the "New" action and until the first apply;
            // it is not in the application model yet, so it is added rather than saved.
            if (m_tmpResource != null) {
                //this is the first time we apply changes to the temp resource
                //A new resource is created here and added to the physical root
                m_tmpResource.restoreTransportState(transportConfig);
                // The new item goes under the physical root, named by the resource's display
                // description.
                applicationModel.addItem(ApplicationModelRoot.PHYSICAL.getRootID(), m_tmpResource.getDisplayDescription(), m_tmpResource);
                //after this new physical resource is created we mark the tmp one as null
                //for future uses of the applyChanges operations the viewer will indicate
                //that a physical resource is edited now instead of temp resource
                m_tmpResource = null;
            } else {
                // An existing transport is loaded by ID, overwritten with the edited state and
                // saved back under the same ID.
                SAPRFCTransportEditableResourceTemplate resource = (SAPRFCTransportEditableResourceTemplate) applicationModel.getEditableResource(m_physicalResourceID);
                resource.restoreTransportState(transportConfig);
                applicationModel.saveEditableResource(m_physicalResourceID, resource);
            }
        } catch (ApplicationModelException e) {
            // There's no way to recover at this point
            e.printStackTrace();
        }

        // Adding - or changing - a physical resource implies that we're going to have to change the bindings (in the environment)
        Environment environment = getSAPComponent().getProject().getEnvironmentRegistry().getEnvironment();
        // Current binding of this component in the active environment; it may be null when the
        // component is unbound.
        String currentBoundItemID = environment.getBinding(getSAPComponent().getID());

        // Only a changed binding is written, so reapplying the same transport does not save the
        // environment again.
        if (!m_physicalResourceID.equals(currentBoundItemID)) {
            String environmentID = getSAPComponent().getProject().getEnvironmentRegistry().getEnvironmentID();
            if (environmentID != null) { // this would be null if there hasn't been an environment before as well
                try {
                    // The binding is changed through the environment's editable resource and
                    // saved, so the change is stored in the application model.
                    EnvironmentEditableResource envEditableResource = (EnvironmentEditableResource) applicationModel.getEditableResource(environmentID);
                    envEditableResource.getEnvironment().addBinding(getSAPComponent().getID(), m_physicalResourceID);
                    applicationModel.saveEditableResource(envEditableResource.getID(), envEditableResource);
                } catch (IllegalStateException e) {
                    // Nevermind if the environment has become detached from the application model while this operation is happening
                    Logger.getLogger(SAPServiceComponentResourceViewer.class.getName()).log(Level.INFO, e.getMessage());
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // Detaches this viewer from the current config pane and the selection panel after the
        // superclass disposes.
        super.dispose();

        if (m_configPane != null) {
            m_configPane.removeA3GUIPanelListener(this);
        }

        m_resourceSelectionPanel.removePropertyChangeListener(this);
    }

    /**
     * Supplies the page for the configuration tab and the recording studio tab; every other page
     * name falls back to the superclass.
     */
    @Override
    protected PageProviderFactory getPageProviderFactory(String name) {
        if (CONFIGURATION_TAB_NAME.equals(name)) {
            return new AbstractPageProviderFactory(name) {
                @Override
                public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
                    // The configuration page shows the main panel, and its apply action runs
                    // X_applyChanges.
                    return new ComponentPageProvider(getName(), m_mainPanel) {
                        @Override
                        public void applyChanges() {
                            X_applyChanges();
                        }
                    };
                }
            };
        }
        else if (RecordingStudioPage.TAB_NAME.equals(name)) {
            return new AbstractPageProviderFactory(name) {
                @Override
                public PageProvider newInstance(AbstractResourceViewer<?> resource) {
                    // The viewer passed in is cast back to this type so the recording studio pane
                    // can use SAP-specific accessors.
                    return new ComponentPageProvider(getName(), new RecordingStudioPane((SAPServiceComponentResourceViewer) resource));
                }
            };
        }
        else {
            return super.getPageProviderFactory(name);
        }
    }

    @Override
    public void init(IAdaptable input, IWorkbenchPartSite site) {
        // The selection model needs the editor input, which is only set once the superclass init
        // has run.
        super.init(input, site);
        m_resourceSelectionPanel.setResourceSelectionModel(new InputResourceSelectionModel(getInput()));
    }

    /**
     * Ensure that the physical resource ID is added to the referenced IDs
     */
    @Override
    public List<String> getReferencedIDs() {
        // The physical transport ID is appended to the list from the superclass, which therefore
        // has to be modifiable; nothing is added while no transport has been applied.
        List<String> createdResourceIDs = super.getReferencedIDs();
        if (m_physicalResourceID != null) {
            createdResourceIDs.add(m_physicalResourceID);
        }

        return createdResourceIDs;
    }

    /**
     * Called when the transport settings are edited: marks the editor dirty and broadcasts the
     * edited config to every panel.
     */
    public void onA3GUIPanelEvent(A3GUIPaneEvent event) {
        fireDirty();

        Config config = new SimpleXMLConfig();
        m_configPane.saveState(config);

        for (SAPPanel child : m_configurationPanels) {
            child.SAPConfigurationChanged(m_resourceSelectionPanel.getResourceID(), config);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Only "resourceSelected" is handled; other property names are ignored.
        String propertyName = evt.getPropertyName();

        if (("resourceSelected").equals(propertyName)) {
            fireDirty();

            String resourceID = m_resourceSelectionPanel.getResourceID();
            // The temporary resource is discarded once the selection is cleared or moves to
            // another ID. For example, after "New" creates temporary ID T, picking stored
            // transport S drops T, and it can no longer be applied.
            if (resourceID == null || (m_tmpResource != null && !resourceID.equals(m_tmpResource.getID()))) {
                m_tmpResource = null;
            }
            if( m_tmpResource != null ) {
                // Label rendering is chosen to match: the temporary strategy can show the unsaved
                // transport's description, which the plain physical strategy cannot look up.
                m_resourceSelectionPanel.getResourceLabel().setRenderingMode(new TempPhysicalRenderingStrategy(null));
            }
            else{
                m_resourceSelectionPanel.getResourceLabel().setRenderingMode(new PhysicalRenderingStrategy(null));
            }

            // The editor is rebuilt for the new selection before the config is read, so the
            // broadcast below carries the newly selected transport's settings.
            X_buildEditorPanel();

            Config config = new SimpleXMLConfig();
            m_configPane.saveState(config);
            for (SAPPanel child : m_configurationPanels) {
                child.SAPConfigurationChanged(m_resourceSelectionPanel.getResourceID(), config);
            }
        }
    }

    public SAPServiceComponent getSAPComponent() {
        return getResource();
    }

    /**
     * Builds the main panel: the server panel on top, then the three testable panels as tabs, and
     * finally gives each panel the current transport config.
     */
    private void X_buildMainPanel() {
        // The rows are the server panel at preferred height, a 5px gap, then the tabs filling the
        // rest.
        m_mainPanel = new GuideAwareJPanel(new TableLayout(new double[][] {
        		{TableLayout.FILL}, // columns
        		{TableLayout.PREFERRED, 5, TableLayout.FILL}
        		})){
        			// Registers each tab's component under "tab" plus its index, e.g. "tab0" for
        			// the business objects tab.
        			public void registerGuideAccessibles(RegistrationContext context) {
        				for (int i = 0; i < m_testablesTabPane.getTabCount(); i++) {
        					context.register("tab" + String.valueOf(i), new GuideAccessible((JComponent) m_testablesTabPane.getTabComponentAt(i)));
        				}
        			}
        };
        m_mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        // Building the server panel also creates the selection panel, the editor panel and the
        // config pane that the lines below depend on.
        m_mainPanel.add(X_buildServerPanel(), "0,0");
       
        m_testablesTabPane = new JTabbedPane();
        m_mainPanel.add(m_testablesTabPane, "0,2"); //$NON-NLS-1$

        BusinessObjectsPanel bapi = new BusinessObjectsPanel(this);
        m_configurationPanels.add(bapi );
        RFCsPanel rfcs = new RFCsPanel(this);
        m_configurationPanels.add(rfcs);
        IDocsPanel idocs = new IDocsPanel(this);
        m_configurationPanels.add(idocs);

        Config transportConfig = new SimpleXMLConfig();
        m_configPane.saveState(transportConfig);
        
        m_testablesTabPane.addTab(GHMessages.SAPServiceComponentResourceViewer_businessObjects, bapi.getPanel());
        m_testablesTabPane.addTab(GHMessages.SAPServiceComponentResourceViewer_rtcs, rfcs.getPanel());
        m_testablesTabPane.addTab(GHMessages.SAPServiceComponentResourceViewer_iDocs, idocs.getPanel());
        
        // X_buildEditorPanel always assigns a new config pane, so this initial broadcast runs
        // after a normal build.
        if(m_configPane != null) {
            Config config = new SimpleXMLConfig();
            m_configPane.saveState(config);
            for (SAPPanel child : m_configurationPanels) {
                child.SAPConfigurationChanged(m_resourceSelectionPanel.getResourceID(), config);
            }
        }
    }

    /**
     * Lays out the selection panel at preferred height, a 5px gap, the editor filling the rest and
     * a 10px bottom margin.
     */
    private JPanel X_buildServerPanel() {
        JPanel serverPanel = new JPanel(new TableLayout(new double[][] {
            new double[] { // columns
                TableLayout.FILL
            },
            new double[] { // rows
                TableLayout.PREFERRED, 5, TableLayout.FILL,
                10
            }
        }));

        // build the resource selection panel
        m_resourceSelectionPanel = X_buildResourceSelectionPanel(serverPanel, getSAPComponent());

        // build the editor panel
        m_editorPanel = new JPanel();
        // The editor panel must exist before this call, which fills it for the transport that is
        // preselected in the selection panel.
        X_buildEditorPanel();

        serverPanel.add(m_resourceSelectionPanel, "0,0"); //$NON-NLS-1$
        serverPanel.add(m_editorPanel, "0,2"); //$NON-NLS-1$

        return serverPanel;
    }

    /**
     * Rebuilds the transport editor for the selected resource. The old pane is unhooked first, so
     * a discarded pane cannot fire events into this viewer.
     */
    private void X_buildEditorPanel() {
        if(m_configPane != null) {
            m_configPane.removeA3GUIPanelListener(this);
        }

        m_configPane = null;

        m_editorPanel.removeAll();

        boolean couldNotShowResource = true;
        // A stored transport is looked up by this ID; if the model has none and a temporary
        // resource exists, the temporary one is shown instead.
        String resourceID = m_resourceSelectionPanel.getResourceID();
        TagSupport ts = new TagSupport(new ProjectTagDataStore(getSAPComponent().getProject()));
        m_configPane = new SAPRFCTransportConfigPane(ts);
        if ( resourceID != null) {
            SAPRFCTransportEditableResourceTemplate editableResource = (SAPRFCTransportEditableResourceTemplate)getSAPComponent().getProject().getApplicationModel().getEditableResource(resourceID);
            if(editableResource == null && m_tmpResource != null) {
                editableResource = m_tmpResource;
            }
            if (editableResource != null) {
                Config transportConfig = new SimpleXMLConfig();
                // The transport's state goes into a config that initialises the new pane's
                // component before its basic page is shown.
                editableResource.saveTransportState(transportConfig);
                m_configPane.getComponent(transportConfig);

                JPanel basicPage = m_configPane.getBasicPage();
                m_editorPanel.setLayout(new TableLayout(new double[][] {
                    new double[] { // columns
                        TableLayout.FILL
                    },
                    new double[] { // rows
                        TableLayout.FILL
                    }
                }));

                m_editorPanel.add(basicPage, "0,0");
                // This viewer listens only when a transport is actually shown; otherwise the pane
                // stays unhooked.
                m_configPane.addA3GUIPanelListener(this);
                couldNotShowResource = false;
            }
        }

        // With no selection or no resource found, a centred label asks the user to choose a
        // physical transport.
        if (couldNotShowResource){
            m_editorPanel.setLayout(new BorderLayout());
            JLabel errorLabel = new JLabel(MessageFormat.format(GHMessages.SAPServiceComponentResourceViewer_pleaseChooseATemplate, SAPRFCTransportTemplate.PHYSICAL_NAME), JLabel.CENTER); //$NON-NLS-1$ //$NON-NLS-2$
            m_editorPanel.add(errorLabel);
        }

        // Needed after removeAll and add so Swing lays out the replaced content.
        m_editorPanel.validate();
    }

    private void X_addListeners(){
        // Listens only for "resourceSelected" changes of the selection panel.
        m_resourceSelectionPanel.addPropertyChangeListener("resourceSelected", this); //$NON-NLS-1$
    }

    /**
     * Creates a selection panel limited to "sap_rfc_transport" items under the physical root,
     * flagged as an error when empty and preselected with the environment's current binding for
     * the component.
     */
    private NewResourceSelectionPanel X_buildResourceSelectionPanel(Component parent, SAPServiceComponent component) {
    	Set<String> types = Collections.singleton("sap_rfc_transport");
    	Environment e = component.getProject().getEnvironmentRegistry().getEnvironment();
    	// This may be null when the component has no binding yet, leaving the panel empty.
    	String phsyicalItemID = e.getBinding(component.getID());

    	ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(parent, component.getProject());
        builder.setPhysicalRoot(true);
        builder.setFlagErrorWhenEmpty(true);
        builder.setSelectableTypes(types);
        builder.setReferencedId(component.getID());

        NewResourceSelectionPanel panel  = new NewResourceSelectionPanel(builder);
        panel.setResourceID(phsyicalItemID);

        return panel;
	}

    /**
     * Resource selection panel with an extra "New" action that creates a temporary
     * physical transport resource, which is only added to the model when changes are applied.
     */
	private class NewResourceSelectionPanel extends ResourceSelectionPanel {
        private static final long serialVersionUID = 1L;

		/**
		 * Use {@link ResourceSelectionPanelBuilder}
		 * @param builder
		 */
        public NewResourceSelectionPanel(ResourceSelectionPanelBuilder builder) {
			super(builder);
        }

		@Override
        protected List<Action> getExtraActions() {
			List<Action> ret  = new ArrayList<Action>();
			AbstractAction newAction = new AbstractAction(GHMessages.SAPServiceComponentResourceViewer_new) {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					IAdaptable container = SAPServiceComponentResourceViewer.this.getInput();
					IWorkbenchPartSite workBenchPartSite = SAPServiceComponentResourceViewer.this.getSite();
					// Does nothing until the viewer has both an input and a site, i.e. after init.
					if(container != null && workBenchPartSite != null) {
						// Builds a transport from the default descriptor without adding it to the
						// application model; X_applyChanges adds it later.
						EditableResource resource = ResourceViewerUtils.createResource(
								getSAPComponent().getProject(),
								"sap_rfc_transport",
								"default.descriptor").build();
						if( resource != null ) {
							// Stored before the ID is selected, so that X_buildEditorPanel and the
							// rendering strategy can fall back to it while the model has no such
							// item.
							m_tmpResource = (SAPRFCTransportEditableResourceTemplate)resource;
							SAPServiceComponentResourceViewer.this.fireDirty();
							m_resourceSelectionPanel.setResourceID(resource.getID());
						}
					}
				}
			};

			ret.add(newAction);
			return ret;
        }
	}

    //This class introduces a new rendering strategy to render the properties
    //of the temporary resoure that is managed as part of this viewer.
    //It uses the physical rendering strategy and only introduces support for
    //the temporary resouce
	private class TempPhysicalRenderingStrategy extends PhysicalRenderingStrategy {
        public TempPhysicalRenderingStrategy(String defaultValue) {
			super(defaultValue);
		}

		/**
		 * Resolves display text in order: blank input gives the default item's text with "
		 * (default)" or the empty error; a model item gives its "selfDescribing" property;
		 * otherwise the temporary resource's description; else the invalid-resource error.
		 */
		@Override
		public String getDisplayText(Project project, String itemIDOrName) {
			if(itemIDOrName == null || itemIDOrName.trim().equals("")) {
				IApplicationItem defaultItem = project.getApplicationModel().getItem(getDefaultValue());
		        if (defaultItem != null) {
		            return project.getEditableResourcePropertyCache().getProperty(defaultItem.getID(), "selfDescribing") + " (default)";
		        }
		        else {
		            return getEmptyResourceErrorString();
		        }
			}
			IApplicationItem item = project.getApplicationModel().getItem(itemIDOrName);
			if(item != null) {
				return project.getEditableResourcePropertyCache().getProperty(item.getID(), "selfDescribing");
			}
			// Any ID not in the model shows the temporary description while one exists, since the
			// temporary resource is not in the application model.
			if( m_tmpResource != null) {
				return m_tmpResource.getDisplayDescription();
			}
			return getInvalidResourceErrorString(project, itemIDOrName);
		}

	}
}
