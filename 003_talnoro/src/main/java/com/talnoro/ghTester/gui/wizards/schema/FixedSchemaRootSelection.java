/*
 * Wizard step for a schema fixed in advance: it shows the roots of one schema and lets the user
 * pick one to apply. The constructor builds the root view for the schema ID it is given, with no
 * root preselected. loadWizardContext rebuilds that view from the context's schema name and root
 * ID. validateNext requires a selected root and only then stores its ID under schema.root. next
 * then opens the population options panel, while finish applies the schema through
 * SchemaWizardUtils.
 */
package com.talnoro.ghTester.gui.wizards.schema;

import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.schema.roots.ErrorPanel;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.ghTester.architectureschool.ui.views.logical.schemalibrary.DefaultTabFactory;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.gui.roots.ISchemaRootSelectable;
import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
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
 * This class will display the roots of a schema, where it is possible to
 * select the root to apply.
 */
public class FixedSchemaRootSelection extends WizardPanel {

    private final Project m_project;

    private final JPanel m_jpRoots = new JPanel();

    private final SchemaProvider m_schemaProvider;

    /**
     * Null when the provider has no root selectable factory for the schema; validateNext then
     * reports that no root is selected.
     */
    private ISchemaRootSelectable m_rootSelection;

    private final MRUHistorySource m_historySource;

    private final String m_schemaSourceID;

    /**
     * Tag store built from the project and shared by the root selectable and its tab factory.
     */
    private final TagDataStore m_store;

    private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;

    public FixedSchemaRootSelection(Project project, String schemaSourceID, MRUHistorySource historySource, TaggedFilePathUtils.BaseDirectory baseDirectory) {
        m_project = project;
        this.m_baseDirectory = baseDirectory;
        this.m_schemaProvider = project.getSchemaProvider();
        this.m_schemaSourceID = schemaSourceID;
        this.m_historySource = historySource;
        m_store = new ProjectTagDataStore(project);
        buildPanel();
    }

    private void buildPanel() {
        setLayout(new BorderLayout());

        BannerPanel bannerPanel = new BannerPanel();
        bannerPanel.setTitle("Select a Root (Step 1 of 2)");
        bannerPanel.setSubtitle("Choose a root that you would like to apply to the selected node");
        bannerPanel.setIcon(GeneralUtils.getIcon("com/talnoro/a3/a3GUI/transportManager/images/transport.png"));

        double[][] sizes = new double[][] { { TableLayout.FILL }, { TableLayout.FILL } };
        m_jpRoots.setLayout(new TableLayout(sizes));
        // Empty 5 pixel margin around the root view.
        m_jpRoots.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Initial view from the constructor's schema ID; loadWizardContext rebuilds it later from
        // the context.
        buildRoots(m_schemaSourceID, null);

        add(bannerPanel, BorderLayout.NORTH);
        add(m_jpRoots, BorderLayout.CENTER);
    }

    /**
     * Rebuild the root selection for the given schema.
     *
     * @param schemaName
     */
    private void buildRoots(String schemaName, String selectedRoot) {
        // Cleared first so the rebuilt component replaces the old one in cell 0,0.
        m_jpRoots.removeAll();

        boolean addErrorPanel = true;
        if (schemaName != null) {
            ISchemaRootSelectableFactory schemaRootSelectableFactory = m_schemaProvider.getSchemaRootSelectableFactory(schemaName);
            if (schemaRootSelectableFactory != null) {

                Schema schema = m_schemaProvider.getSchema(schemaName);
                // A fresh selectable is built on each rebuild, with settings that include text
                // nodes and optional fields and leave the four assertion flags off.
                m_rootSelection = schemaRootSelectableFactory.createSchemaRootSelectable(
                    m_schemaProvider,
                    new DefaultMessageFieldNodeSettings(true, true, false, false, false, false),
                    schema,
                    m_historySource, m_store,
                    new DefaultTabFactory(schema, m_historySource, m_store, m_baseDirectory, new SelectionProviderSupport(), m_project)).build();

                // Falls back when the given ID matches no root: the first root is selected and its
                // ID is used, or null if the schema has no roots. For example, a stored ID that is
                // absent from a schema with roots A and B selects A.
                Root root = schema.getRootsChild().getChild(selectedRoot);
                if (root == null) {
                    if (schema.getRootsChild().getChildCount() > 0) {
                        root = schema.getRootsChild().getChild(0);
                        selectedRoot = root.getID();
                    } else {
                        selectedRoot = null;
                    }
                }

                m_rootSelection.setSelectedRoot(selectedRoot);
                m_jpRoots.add(m_rootSelection.getComponent(), "0,0");
                addErrorPanel = false;
            }
        }

        // Shown when no schema name is given or no factory exists for it.
        if (addErrorPanel) {
            m_jpRoots.add(ErrorPanel.createEtched("No schema selected"), "0,0");
            m_rootSelection = null;
        }

        m_jpRoots.validate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialiseFromWizardContext(WizardContext context) {
    }

    @Override
    public void loadWizardContext(WizardContext context) {
        String selectedSchema = (String) context.getAttribute("schema.name");
        String selectedRoot = (String) context.getAttribute("schema.root");

        buildRoots(selectedSchema, selectedRoot);
    }

    @Override
    public boolean hasNext() {
        return true;
    }

    @Override
    public WizardPanel next() {
        // Asks the context's panel provider for the options step by its key.
        return getWizardContext().getWizardPanelProvider().createNewPanel("population.options.panel");
    }

    @Override
    public boolean validateNext(List list) {
        // Either a missing root view or no chosen root adds the message.
        if (m_rootSelection == null || !m_rootSelection.isRootSelected()) {
            list.add("You must select a root for the chosen schema");
        }

        // Tests the list size, so a message already in the caller's list also blocks the step.
        if (list.size() > 0) {
            return false;
        }

        String root = m_rootSelection.getSelectedRoot();
        WizardContext context = getWizardContext();
        // Only the root ID is written here; the schema name stays as the context already holds it.
        context.setAttribute("schema.root", root);

        return true;
    }

    @Override
    public boolean canFinish() {
        return true;
    }

    @Override
    public boolean validateFinish(List list) {
        // Finish needs the same root check and context update as next.
        return validateNext(list);
    }

    @Override
    public boolean requiresFinishProcessing() {
        return true;
    }

    @Override
    public boolean processFinish(IProgressMonitor monitor) {
        return SchemaWizardUtils.applySchemaToCompleteWizard(monitor, this, getWizardContext(), m_schemaProvider);
    }
}
