/*
 * Provides a wizard step that lets the user pick a root of one schema. The constructor builds the
 * panel once for the given schema source ID with no root requested. loadWizardContext later
 * rebuilds it from the "schema.name" and "schema.root" context attributes. validateNext requires a
 * chosen root and writes it back under "schema.root" before the wizard moves to the
 * "population.options.panel" step. Finishing runs the same validation and then applies the schema
 * through SchemaWizardUtils, using the provider and a project tag store.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.ui.DefaultTabFactory;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.gui.roots.ISchemaRootSelectable;
import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;
import com.talnoro.schema.roots.ErrorPanel;
import com.talnoro.schema.roots.RootsModels;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates wizard panel that allows for the selection of a root of a fixed
 * schema.
 * 
 */
public class FixedSchemaRootSelection extends WizardPanel {
    
    private final Project m_project;
    
    private final JPanel m_jpRoots = new JPanel();
    private final SchemaProvider m_schemaProvider;
    private ISchemaRootSelectable m_rootSelection;
    
    private final MRUHistorySource m_historySource;
	private final String m_schemaSourceID;
	private final TagDataStore m_store;
    private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;
    
    public FixedSchemaRootSelection(Project         project,
                                    String          schemaSourceID, 
                                    MRUHistorySource historySource, 
                                    TaggedFilePathUtils.BaseDirectory baseDirectory) {
        
        m_project   = project;
        m_baseDirectory  = baseDirectory;
        m_schemaProvider = project.getSchemaProvider();
        m_schemaSourceID = schemaSourceID;
        m_historySource  = historySource;
		// This tag store feeds the root selector and its tab factory, while processFinish creates
		// its own store for the same project.
		m_store 		 = new ProjectTagDataStore(project);
        
        buildPanel();
    }

    
    private void buildPanel() {
        setLayout(new BorderLayout());
        BannerPanel banner = new BannerPanel();
        banner.setTitle(GHMessages.FixedSchemaRootSelection_selectARoot);
        banner.setSubtitle(GHMessages.FixedSchemaRootSelection_chooseARootToApplyNode);
        banner.setIcon(GeneralGUIUtils.getIcon("com/talnoro/a3/a3GUI/transportManager/images/transport.png"));
        
        double size[][] =
            {{TableLayout.FILL}, // Columns
             {TableLayout.FILL}}; // Rows

        m_jpRoots.setLayout(new TableLayout(size));
        m_jpRoots.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // No root is requested here, so buildRoots picks the first root if the schema has any.
        buildRoots(m_schemaSourceID, null);

        add(banner,    BorderLayout.NORTH);
        add(m_jpRoots, BorderLayout.CENTER);
    }
    
    
    /**
     * Build roots components for the selected schema.
     * 
     * @param schemaName
     *            The schema whose roots are shown
     * @param selectedRoot
     *            The root to select, or null to select the first root
     */
    private void buildRoots(final String schemaName, String selectedRoot) {
        // Clearing first lets repeated calls, such as from loadWizardContext, replace the previous
        // selector or error panel instead of stacking them.
        m_jpRoots.removeAll();
        
        // The flag stays true unless a selector is actually built, so a null schema name or a
        // schema without a root selectable factory both end in the error panel.
        boolean addedErrorPanel = true;
        if (schemaName != null) {
            ISchemaRootSelectableFactory factory     = m_schemaProvider.getSchemaRootSelectableFactoryBySchema(schemaName);
            if (factory != null) {
                Schema                      schema      = m_schemaProvider.getSchema(schemaName);
                m_rootSelection = factory.createSchemaRootSelectable(
                            m_schemaProvider,
                            new DefaultMessageFieldNodeSettings(true, true, false, false, false, false),
                            RootsModels.all(schema),
                            m_historySource,
                            m_store, new DefaultTabFactory(schema, m_historySource, m_store, m_baseDirectory, new SelectionProviderSupport(), m_project)).build();
                
                // If no root matches the requested ID, the first root is used and its ID is
                // remembered. For example, with roots A and B and a request for X, A is selected.
                // With no roots at all, the selection is cleared to null.
                Root newSelectedRoot = schema.getRoots().getChild(selectedRoot);
                if (newSelectedRoot == null) {
                    if (schema.getRoots().getChildrenRO().size() > 0) {
                        newSelectedRoot = schema.getRoots().getChild(0);
                        selectedRoot = newSelectedRoot.getID();
                    } else {
                        selectedRoot = null;
                    }
                }
                
                m_rootSelection.setSelectedRoot(selectedRoot);
                // The layout has one FILL cell, so "0,0" makes the selector take the whole area.
                m_jpRoots.add(m_rootSelection.getComponent(), "0,0");
                
                addedErrorPanel = false;
            } 
        } 
        if (addedErrorPanel) {
            m_jpRoots.add(ErrorPanel.createEtched(GHMessages.FixedSchemaRootSelection_noSchemaSelected), "0,0");
            // Dropping the selector makes validateNext report that no root has been chosen.
            m_rootSelection = null;
        }

        // Children were swapped after the panel may already be visible, so layout is revalidated.
        m_jpRoots.validate();
    }

    @Override
    public void initialiseFromWizardContext(WizardContext context) {
    }

    public void loadWizardContext(WizardContext context) {
        final String selectedSchema = (String)context.getAttribute("schema.name");
        final String selectedRoot   = (String)context.getAttribute("schema.root");
        
        buildRoots(selectedSchema, selectedRoot);
    }

    /**
     * @return True
     */
    public boolean hasNext() {
        return true;
    }

    @Override
    public WizardPanel next() {
    	return getWizardContext().getWizardPanelProvider().createNewPanel("population.options.panel");
    }

    @Override
    public boolean validateNext(List validateMessages) {
    	// Returns false if the list holds any message, including ones added by callers before this
    	// call.
    	if(m_rootSelection == null || !m_rootSelection.isRootSelected()) {
            validateMessages.add(GHMessages.FixedSchemaRootSelection_youmustSlectARoot);
        }
    	if (validateMessages.size() > 0) {
            return false;
        }
    	final String selectedRoot = m_rootSelection.getSelectedRoot();
        WizardContext context = getWizardContext();
        // Stores the root under the same key that loadWizardContext reads back.
        context.setAttribute("schema.root", selectedRoot);
        return true;
    }

    /**
     * @return True.
     */
    public boolean canFinish() {
        return true;
    }

    @Override
    public boolean validateFinish(List validateMessages) {
    	// Finishing uses the same checks, so it also records the chosen root in the context.
    	return validateNext(validateMessages);
    }

    public boolean requiresFinishProcessing() {
        return true;
    }

    @Override
    public boolean processFinish(IProgressMonitor monitor) {
    	return SchemaWizardUtils.applySchemaToCompleteWizard(monitor, this, getWizardContext(), m_schemaProvider, new ProjectTagDataStore(m_project));
    }
}
