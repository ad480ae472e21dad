/*
 * Provides a wizard page that asks where recorded data should be stored: as hard-coded values, in
 * a simple data set, or in a data model. initialiseFromWizardContext must run before the page is
 * used. It reads the project, builds the layout, restores the last choice from the "data.storage"
 * context attribute and disables options that do not apply. panelCompleted writes the choice back
 * to "data.storage" and loads the entity model. next() chooses the following page from the monitor
 * types of the wizard items, the "resource.type" attribute and the stored choice.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.gui.resourceselection.ResourceLabel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.swing.SwingFactory;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.eclipse.core.runtime.IAdaptable;

public class DataStorageWizardPanel extends WizardPanel {

    /**
     * The constructor puts these three buttons in one ButtonGroup, so at most one is selected;
     * getSelectedType maps that selection to a DataStorageType.
     */
    private final JRadioButton hardCoded = new JRadioButton();
    private final JRadioButton dataset = new JRadioButton();
    private final JRadioButton dataModel = new JRadioButton();
    /**
     * Opens the resource selector through updateResourceLabel; setEnabledState switches it off.
     */
    private final JButton browse = new JButton(GHMessages.DataStorageWizardPanel_browse);

    /**
     * Both this field and project stay null until initialiseFromWizardContext runs.
     */
    private ResourceLabel resourceLabel;
    private Project project;
    /**
     * Supplies the banner that buildGUI places above the options.
     */
    private final BannerBuilderProvider bannerProvider;


    /**
     * Only groups the radio buttons here, because layout and defaults depend on the project, which
     * is read later from the wizard context.
     */
    public DataStorageWizardPanel(BannerBuilderProvider bannerProvider) {
        this.bannerProvider = bannerProvider;
        createButtonGroup();
    }

    /**
     * Order matters: the project must be read before the ResourceLabel is created, and the buttons
     * must exist before selections are set. setDefaultState must run before setEnabledState so
     * that a restored choice that is now disabled is replaced with hard-coded.
     */
    public void initialiseFromWizardContext(final WizardContext context) {
        project = (Project) context.getAttribute("project");
        resourceLabel = new ResourceLabel(project);
        buildGUI();
        setDefaultState();
        addListeners();
        setEnabledState();

    }

    /**
     * This page always offers a following step; next() decides which one.
     */
    public boolean hasNext() {
        return true;
    }

    @Override
    public boolean validateNext(final List<String> messages) {
        return true;
    }

    /**
     * Operation-monitored items take priority and send the user to operation assignment whatever
     * else is present. With messaging items, UNIT_TEST and REQUIREMENT reach grouping only when
     * DATASET was chosen, TRIGGER drops to the header-transform default, and any other resource
     * type, for example STUB, always goes to grouping. Without messaging items, a DATASET choice
     * may lead to a JDBC data-set page if the utility returns one.
     */
    @Override
    public WizardPanel next() {
        final WizardContext context = getWizardContext();
        if (RecordingStudioWizardUtils.containsItemsWithMonitorType(context, RecordingStudioWizardItem.MonitorData.MonitorType.OPERATION)) {
            return context.getWizardPanelProvider().createNewPanel(RecordingStudioWizard.WizardPanels.OPERATION_ASSIGNMENT_PANEL.name());
        } else if (RecordingStudioWizardUtils.containsMessagingItems(context)) {
            // When messaging items exist, "resource.type" must be set, because a switch on a null
            // enum throws NullPointerException.
            final ResourceType resourceType = (ResourceType) context.getAttribute("resource.type");
            switch (resourceType) {
                case UNIT_TEST:
                case REQUIREMENT:
                    // Comparing with == is enough here because enum constants are singletons.
                    if (context.getAttribute("data.storage") == DataStorageType.DATASET) {
                        return context.getWizardPanelProvider().createNewPanel(RecordingStudioWizard.WizardPanels.GROUPING_ASSIGNMENT_PANEL.name());
                    }
                    break;
                case TRIGGER:
                    // fall through to below
                    break;
                default:
                    return context.getWizardPanelProvider().createNewPanel(RecordingStudioWizard.WizardPanels.GROUPING_ASSIGNMENT_PANEL.name());
            }
        } else {

            // For DB only we don't need the headers, but we do need
            // the datasource selection on the Data Source target
            if (context.getAttribute("data.storage") == DataStorageType.DATASET) {
                // A null result means no JDBC page is needed, so control continues to the
                // header-transform default.
                final JdbcTestDataSetsWizardPanel jdbcPanel = RecordingStudioWizardUtils.getDBTestDataSetsWizardPanelIfNeeded(getWizardContext());
                if (jdbcPanel != null) {
                    return jdbcPanel;
                }
            }
        }

        // Default behaviour
        return RecordingStudioWizardUtils.getHeaderTransformWizardPanelIfNeeded(context);
    }

    /**
     * Finish becomes available only after some step has put "parent.id" into the context.
     */
    public boolean canFinish() {
        if (getWizardContext().getAttribute("parent.id") != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean validateFinish(final List<String> messages) {
        return true;
    }

    /**
     * Stores the selection under "data.storage", the key that setDefaultState restores when the
     * page is shown again and that next() reads for routing.
     */
    @Override
    protected void panelCompleted() {
        final WizardContext context = getWizardContext();
        final DataStorageType selected = getSelectedType();
        context.setAttribute("data.storage", selected);

        // Load the entity model ready for the editor
        DataModelMappingPanel.loadEntityModel(getWizardContext());
    }

    /**
     * DATASET is the fallback whenever neither hard-coded nor data model is selected, including
     * when no button is selected.
     */
    private DataStorageType getSelectedType() {
        if (hardCoded.isSelected()) {
            return DataStorageType.HARD_CODED;
        } else if (dataModel.isSelected()) {
            return DataStorageType.DATA_MODEL;
        } else {
            return DataStorageType.DATASET;
        }
    }

    private void createButtonGroup() {
        final ButtonGroup bg = new ButtonGroup();
        bg.add(hardCoded);
        bg.add(dataset);
        bg.add(dataModel);
    }

    private void buildGUI() {
        // One fill-width column with three rows: a preferred-height row, a 5-pixel gap, then
        // another preferred row. Only cell "0,0" receives content.
        final JPanel main = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
        main.add(buildStoreOptionsPanel(), "0,0");
        setLayout(new BorderLayout());
        this.add(bannerProvider.getBannerFor(this).build(), BorderLayout.NORTH);
        this.add(main, BorderLayout.CENTER);
    }

    private JPanel buildStoreOptionsPanel() {
        // Five rows alternate a preferred-height cell with a 5-pixel gap, so the three options go
        // in rows 0, 2 and 4.
        final JPanel panel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
        panel.setBorder(SwingFactory.createTitledBorder(GHMessages.DataStorageWizardPanel_storedata, true));
        panel.add(new RadioButtonWithLabel(hardCoded, GHMessages.DataStorageWizardPanel_asHardCodedValue, RecordingStudioWizardConstants.STRING_ICON), "0,0");
        panel.add(new RadioButtonWithLabel(dataset, GHMessages.DataStorageWizardPanel_inASimpleDataSet, RecordingStudioWizardConstants.DATASET_ICON), "0,2");
        panel.add(new RadioButtonWithLabel(dataModel, GHMessages.DataStorageWizardPanel_inADataModel, RecordingStudioWizardConstants.DATAMODEL_ICON), "0,4");
        return panel;
    }

    /**
     * Restores the previous choice, or hard-coded on first display. The default branch leaves the
     * buttons as they are.
     */
    private void setDefaultState() {
        DataStorageType storage = (DataStorageType) getWizardContext().getAttribute("data.storage");
        if (storage == null) {
            storage = DataStorageType.HARD_CODED;
        }
        switch (storage) {
        case HARD_CODED:
            hardCoded.setSelected(true);
            break;
        case DATASET:
            dataset.setSelected(true);
            break;
        case DATA_MODEL:
            dataModel.setSelected(true);
            break;
        default:
            // do nothing
        }
    }

    private void addListeners() {
        browse.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateResourceLabel();
            }
        });
    }

    /**
     * Any JDBC item disables the data-set option. The data-model option needs resource type STUB
     * and no JDBC items. For example, a UNIT_TEST resource with DATA_MODEL restored disables
     * dataModel, and the check below then selects hard-coded.
     */
    private void setEnabledState() {
        final ResourceType resourceType = (ResourceType) getWizardContext().getAttribute("resource.type");
        browse.setEnabled(false);
        boolean noJdbc = !RecordingStudioWizardUtils.containsItemsOfTypeJDBC(wizardContext);
        dataset.setEnabled(noJdbc);
        dataModel.setEnabled(resourceType == ResourceType.STUB && noJdbc);
        // Prevents leaving a disabled option selected, which getSelectedType would still report.
        if ((dataset.isSelected() && !dataset.isEnabled()) || (dataModel.isSelected() && !dataModel.isEnabled())) {
            hardCoded.setSelected(true);
        }
    }

    /**
     * Adapts the active workbench page's input into a component tree model and a UI state model;
     * both stay null when there is no input. Opens a resource selector preset to the label's
     * current ID. If the user does not cancel, the first selected node's ID replaces the label's
     * ID, but only when that ID is non-null and differs from the current one.
     */
    public void updateResourceLabel() {
        IAdaptable input = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
        ComponentTreeModel unfilteredModel = null;
        ApplicationModelUIStateModel stateModel = null;
        if (input != null) {
            unfilteredModel = input.getAdapter(ComponentTreeModel.class);
            stateModel = input.getAdapter(ApplicationModelUIStateModel.class);
        }
        ResourceSelector.Builder builder = new ResourceSelector.Builder(this, project, unfilteredModel);
        final ResourceSelector dialog = builder.stateModel(stateModel).selection(resourceLabel.getResourceID()).build();
        dialog.setVisible(true);

        if (!dialog.wasCancelled()) {
            final IComponentNode resource = (IComponentNode) dialog.getSelection().getFirstElement();
            final String newId = resource.getID();
            if (newId != null && !newId.equals(resourceLabel.getResourceID())) {
                resourceLabel.setResourceID(newId);
            }
        }
    }

    /**
     * Exposes the controls to interactive guides under fixed keys. resourceLabel is created only
     * in initialiseFromWizardContext, so registering before that passes null for "label".
     */
    public void registerGuideAccessibles(RegistrationContext context) {
        context.register("hardcoded", new GuideAccessible(this.hardCoded)); //$NON-NLS-1$
        context.register("dataset", new GuideAccessible(this.dataset)); //$NON-NLS-1$
        context.register("datamodel", new GuideAccessible(this.dataModel)); //$NON-NLS-1$
        context.register("browse", new GuideAccessible(this.browse)); //$NON-NLS-1$
        context.register("label", new GuideAccessible(this.resourceLabel)); //$NON-NLS-1$
    }
}
