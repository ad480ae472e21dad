/*
 * First wizard step: the user picks a schema or format and a root from the project's schema
 * library, shown under a toolbar. buildPanel lets the library component fill a toolbar manager,
 * adds a delete action, and copies each contribution item into a CommandBar above the component.
 * loadWizardContext pushes the context's schema name, root ID, properties and root-selection panel
 * state into the component. validateNext reads these back after validation, along with the
 * formatter ID, and writes five context attributes. next opens the population options panel and
 * finish applies the schema through SchemaWizardUtils.
 */
package com.talnoro.ghTester.gui.wizards.schema;

import com.talnoro.eclipse.jface.action.IContributionItem;
import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.eclipse.jface.action.ToolBarManager;
import com.talnoro.ghTester.gui.workspace.actions.DeleteAction;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.ui.SchemaLibraryComponent;
import com.talnoro.ghTester.schema.ui.SchemaLibrarySelectionProvider;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.jidesoft.action.CommandBar;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.eclipse.core.runtime.IProgressMonitor;

public class SchemaSelectionWizardPanel extends WizardPanel {

    private final SchemaLibraryComponent m_schemaComponent;

    private final Project m_project;

    /**
     * Command bar that receives the toolbar items; dispose empties it and detaches it from its
     * parent.
     */
    private final CommandBar m_bar = new CommandBar();

    public SchemaSelectionWizardPanel(Project project, MRUHistorySource historySource, List<String> formatters, String nodeCompileType, SchemaType[] schemaTypes) {
        m_project = project;
        m_schemaComponent = new SchemaLibraryComponent(m_project, JOptionPane.getFrameForComponent(this), historySource, formatters, nodeCompileType, false, schemaTypes);
        buildPanel();
    }

    protected void buildPanel() {
        setLayout(new BorderLayout());

        BannerPanel bannerPanel = new BannerPanel();
        bannerPanel.setTitle("Select a Schema or Format (Step 1 of 2)");
        bannerPanel.setSubtitle("Choose your Schema that you would like to apply to the selected node");
        bannerPanel.setIcon(GeneralUtils.getIcon("com/talnoro/ghTester/schema/books.png"));

        JPanel panel = new JPanel(new BorderLayout());

        IToolBarManager toolBarManager = new ToolBarManager();
        // The library component adds its own items first, so the delete action comes after them.
        m_schemaComponent.fillToolbar(toolBarManager);

        SchemaLibrarySelectionProvider provider = new SchemaLibrarySelectionProvider(m_schemaComponent);

        // Acts on the selection given by the provider wrapping the library component; its enabled
        // state is set once here from whatever schema is selected at build time.
        DeleteAction handler = new DeleteAction<>(m_project, panel, provider);
        handler.setEnabled(m_schemaComponent.getSelectedSchema() != null);
        toolBarManager.add(handler);

        // The manager itself is never shown; each item fills the command bar directly.
        Iterator<IContributionItem> items = toolBarManager.getItems();

        while (items.hasNext()) {
            IContributionItem contributionItem = items.next();
            contributionItem.fill(m_bar);
        }

        panel.add(m_bar, BorderLayout.NORTH);
        panel.add(m_schemaComponent.getComponent(), BorderLayout.CENTER);

        add(bannerPanel, BorderLayout.NORTH);
        add(panel, BorderLayout.CENTER);
    }

    @Override
    public void dispose() {
        // The library component is disposed first, then the bar is cleared and removed, and
        // finally the base class disposes.
        m_schemaComponent.dispose();
        m_bar.removeAll();
        m_bar.getParent().remove(m_bar);
        super.dispose();
    }

    @Override
    public void initialiseFromWizardContext(WizardContext context) {

    }

    @Override
    public void loadWizardContext(WizardContext context) {
        String attribute = (String) context.getAttribute("format.id");
        String selectedSchema = (String) context.getAttribute("schema.name");
        String selectedRoot = (String) context.getAttribute("schema.root");

        @SuppressWarnings("unchecked")
        Map<String, SchemaProperty> props = (Map<String, SchemaProperty>) context.getAttribute("schema.properties");

        SchemaWizardPanelState state = (SchemaWizardPanelState) context.getAttribute("schema.root.selection.panel.state");

        m_schemaComponent.setSchemaSelection(selectedSchema, selectedRoot, props);
        // Passes the shared state object, so the component gets the divider location that the
        // options step saved.
        m_schemaComponent.setSchemaRootSelectionPanelState(state);
    }

    @Override
    public boolean hasNext() {
        return true;
    }

    @Override
    public WizardPanel next() {
        return getWizardContext().getWizardPanelProvider().createNewPanel("population.options.panel");
    }

    @Override
    public boolean validateNext(List<String> list) {
        // Context attributes change only when the component validates; otherwise nothing is
        // written and the step stays.
        if (m_schemaComponent.validateComponent(list)) {
            WizardContext context = getWizardContext();
            context.setAttribute("schema.name", m_schemaComponent.getSelectedSchema());
            context.setAttribute("schema.root", m_schemaComponent.getSelectedRootID());
            context.setAttribute("format.id", m_schemaComponent.getSelectedFormatterID());
            // Stored by reference; ChoosePopulationOptions later reads this same object and
            // changes it in place.
            context.setAttribute("schema.root.selection.panel.state", m_schemaComponent.getSchemaRootSelectionPanelState());
            context.setAttribute("schema.properties", m_schemaComponent.getSelectedSchemaProperties());
            return true;
        }
        return false;
    }

    @Override
    public boolean canFinish() {
        return true;
    }

    @Override
    public boolean validateFinish(List<String> list) {
        return validateNext(list);
    }

    @Override
    public boolean requiresFinishProcessing() {
        return true;
    }

    @Override
    public boolean processFinish(IProgressMonitor monitor) {
        // The schema provider is fetched from the project at finish time.
        return SchemaWizardUtils.applySchemaToCompleteWizard(monitor, this, getWizardContext(), m_project.getSchemaProvider());
    }

}
