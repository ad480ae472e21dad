/*
 * Builds a wizard page where the user picks what to make from recorded events: a new test, stub,
 * performance profile, trigger, requirement, operation or test data set, or an addition to an
 * existing stub or test. initialiseFromWizardContext reads the shared WizardContext, creates one
 * radio button per ResourceType in a single button group, lays them out, and applies the starting
 * selection and enabled state. validateNext checks an existing-resource choice and records whether
 * it is a stub or a test under "add.to.type". next then writes the choice and its default data
 * storage into the context and picks the following panel. getTargetResourceType lets other code
 * turn the stored choice into an item type string.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.resourceselection.ResourceLabel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.DBRecordingStudioWizardExtensionFactory;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.ExistingStubFactory;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import org.apache.commons.lang.StringUtils;

public class ResourceTypeWizardPanel extends WizardPanel {

    /**
     * Default data storage per resource type, read by updateContext. TRIGGER and OPERATION have no
     * entry, so a lookup for either yields null.
     */
    private static final Map<ResourceType, DataStorageType> DEFAULT_STORAGE_FOR_RESOURCE;

    /**
     * Taller spacer row, in pixels, that separates the groups of options in the create panel.
     */
    private static final int VERTICAL_SPACING = 20;

    /**
     * Spacer, in pixels, between adjacent rows and columns in the TableLayouts.
     */
    private static final int GAP = 5;

    /**
     * EnumMap iterates in enum declaration order, which getSelectedType and
     * registerGuideAccessibles rely on for a stable order.
     */
    private final Map<ResourceType, JRadioButton> buttons = new EnumMap<>(ResourceType.class);
    private final JButton browse = new JButton(GHMessages.ResourceTypeWizardPanel_browse);
    /**
     * Shows and holds the id of the chosen existing resource; it is built in
     * initialiseFromWizardContext because it needs the project.
     */
    private ResourceLabel resourceLabel;

    private Project project;
    /**
     * Supplies the banner placed above the options in buildGUI.
     */
    private final BannerBuilderProvider bannerProvider;
    /**
     * Enabled only while the stub button is selected; its state is mirrored into the
     * "generate.perf.profile" context attribute.
     */
    private JCheckBox genPerfProfileCheckbox;
    /**
     * Enabled only while the integration test button is selected; its state is mirrored into the
     * "single.integration.test" context attribute.
     */
    private JCheckBox genSingleIntegrationCheckbox;

    static {
        Map<ResourceType, DataStorageType> temp = new EnumMap<>(ResourceType.class);
        temp.put(ResourceType.UNIT_TEST, DataStorageType.HARD_CODED);
        temp.put(ResourceType.INTEGRATION_TEST, DataStorageType.HARD_CODED);
        temp.put(ResourceType.STUB, DataStorageType.HARD_CODED);
        temp.put(ResourceType.PERFORMANCE_PROFILE, DataStorageType.HARD_CODED);
        temp.put(ResourceType.TEST_DATA_SET, DataStorageType.DATASET);
        temp.put(ResourceType.REQUIREMENT, DataStorageType.HARD_CODED);
        temp.put(ResourceType.EXISTING, DataStorageType.HARD_CODED);
        DEFAULT_STORAGE_FOR_RESOURCE = Collections.unmodifiableMap(temp);
    }

    private static JRadioButton createRadioButton(ResourceType type, WizardContext context) {
        JRadioButton button = new JRadioButton();
        return button;
    }

    public ResourceTypeWizardPanel(BannerBuilderProvider bannerProvider) {
        this.bannerProvider = bannerProvider;
    }

	/**
	 * Order matters: the project must be read before the label is built, buttons must exist before
	 * buildGUI looks them up, and the default selection and listeners need the built components.
	 */
	public void initialiseFromWizardContext(WizardContext context) {
        this.project = (Project) context.getAttribute("project");
        this.resourceLabel = new ResourceLabel(this.project);

        setWizardContext(context);
        createButtons(context);
        buildGUI();
        setDefaultState();
        addListeners();
        setEnabledState();
    }

    public boolean hasNext() {
        return true;
    }

    /**
     * Only an EXISTING choice is checked; every other type passes. For a stub, "add.to.type" is
     * written before the legacy and storage checks, so it is set even when validation then fails.
     */
    @Override
	public boolean validateNext(List<String> messages) {

        boolean validated = true;

        ResourceType type = getSelectedType();

        if (type == ResourceType.EXISTING) {

            String resourceId = this.resourceLabel.getResourceID();

            if (StringUtils.isEmpty(resourceId)) {
                messages.add(GHMessages.ResourceTypeWizardPanel_selectanExisting);

                validated = false;

            } else {

                // Resolves the chosen id through the project's application model; the result
                // decides which branch applies.
                EditableResource existing = this.project.getApplicationModel().getEditableResource(resourceId);

                if (existing instanceof StubDefinition) {

                    this.wizardContext.setAttribute("add.to.type", AddToType.STUB);

                    if (!((StubDefinition) existing).hasModel()) {
                        messages.add(GHMessages.ResourceTypeWizardPanel_legacyStub);

                        validated = false;

                    } else {
                        StubEditorV2Model model = ((StubDefinition) existing).getModel();

                        // Only stubs whose storage is HARD_CODED can be added to; any other
                        // storage type is rejected with a message.
                        if (DataStorageType.HARD_CODED != ExistingStubFactory.getDataStorageType(model)) {
                            messages.add(GHMessages.ResourceTypeWizardPanel_onlyHardCodedStub);

                            validated = false;
                        }
                    }
                } else if (existing instanceof TestDefinition) {
                    this.wizardContext.setAttribute("add.to.type", AddToType.TEST);

                } else {
                    messages.add(GHMessages.ResourceTypeWizardPanel_onlyStubsOrTests);

                    validated = false;
                }
            }
        }

        return validated;
    }

    /**
     * Writes the selection into the context first, so the panel created below can read
     * "resource.type" and "data.storage".
     */
    @Override
    public WizardPanel next() {
        updateContext();

        RecordingStudioWizard.WizardPanels next;

        switch (getSelectedType()) {
        case UNIT_TEST:
        case INTEGRATION_TEST:
        case STUB:
        case REQUIREMENT:
            next = RecordingStudioWizard.WizardPanels.DATA_STORAGE_PANEL;

            break;

        case TEST_DATA_SET:
            // With no messaging items, a data set is built from JDBC data, so the JDBC panel is
            // used; otherwise operations must be assigned first.
            if (!RecordingStudioWizardUtils.containsMessagingItems(getWizardContext())) {
                next = RecordingStudioWizard.WizardPanels.JDBC_TDS_PANEL;
            } else {
                next = RecordingStudioWizard.WizardPanels.OPERATION_ASSIGNMENT_PANEL;
            }
            break;

        case EXISTING:
            // Relies on "add.to.type" having been set by validateNext for the current existing
            // resource.
            if (this.wizardContext.getAttribute("add.to.type") == AddToType.TEST) {
                // Rules for existing tests are similar to new tests.
                next = RecordingStudioWizard.WizardPanels.DATA_STORAGE_PANEL;
                break;
            }
            // Existing stubs fall through to operation assignment.

        case PERFORMANCE_PROFILE:
            next = RecordingStudioWizard.WizardPanels.OPERATION_ASSIGNMENT_PANEL;

            break;

        // TRIGGER and OPERATION reach this branch. If the recording has no messaging items, null
        // is returned and no further panel is offered.
        default:
            if (RecordingStudioWizardUtils.containsMessagingItems(getWizardContext())) {
                next = RecordingStudioWizard.WizardPanels.OPERATION_ASSIGNMENT_PANEL;
            } else {
                return null;
            }
        }

        // The next panel is looked up by the constant's name, e.g. "DATA_STORAGE_PANEL".
        return getWizardContext().getWizardPanelProvider().createNewPanel(next.name());
    }

    /**
     * Stores the chosen type, and for EXISTING its resource id, so later panels and
     * getTargetResourceType can read them.
     */
    private void updateContext() {
        ResourceType type = getSelectedType();
        getWizardContext().setAttribute("resource.type", type);

        if (type == ResourceType.EXISTING) {
            getWizardContext().setAttribute("existing.resource.id", this.resourceLabel.getResourceID());
        }
        DataStorageType storageType = DEFAULT_STORAGE_FOR_RESOURCE.get(type);

        // A type with a default only fills "data.storage" when it is still unset, so an earlier
        // choice is kept. A type without one, such as OPERATION, sets it to null and clears any
        // earlier value.
        if (storageType == null || getWizardContext().getAttribute("data.storage") == null) {

            getWizardContext().setAttribute("data.storage", storageType);
        }

        DataModelMappingPanel.loadEntityModel(getWizardContext());
    }

    /**
     * Returns the first enabled button that is selected, in enum order. If none is selected, it
     * falls back to the last enabled type, and it returns null when every button is disabled. A
     * selected but disabled button is never returned.
     */
    private ResourceType getSelectedType() {
        ResourceType fallthrough = null;

        for (Entry<ResourceType, JRadioButton> entry : this.buttons.entrySet()) {
            if (entry.getValue().isEnabled()) {
                fallthrough = entry.getKey();

                if (entry.getValue().isSelected()) {
                    return fallthrough;
                }
            }
        }

        return fallthrough;
    }

    private void createButtons(WizardContext context) {

        ButtonGroup bg = new ButtonGroup();

        // Requires the context to hold "supported.resource.types". Every enum value still gets a
        // button, so lookups by type in the layout code always find one, but unsupported types
        // start disabled.
        @SuppressWarnings("unchecked")
        Set<ResourceType> supported = (Set<ResourceType>) context.getAttribute("supported.resource.types");
        for (ResourceType type : ResourceType.values()) {
            JRadioButton button = createRadioButton(type, context);
            if (!supported.contains(type)) {
                button.setEnabled(false);
            }
            this.buttons.put(type, button);
            // One ButtonGroup makes the create options and the add-to option mutually exclusive.
            bg.add(button);
        }
    }

    private void buildGUI() {

        // One column with three content rows (label, create panel, add-to panel) separated by GAP
        // rows at indices 1 and 3.
        JPanel main = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL }, // Columns
                        { TableLayout.PREFERRED, GAP, TableLayout.PREFERRED, GAP, TableLayout.PREFERRED } })); // Rows

        JScrollPane scroller = new JScrollPane(main);

        main.setBorder(GeneralGUIUtils.emptyBorder());

        main.add(new JLabel(GHMessages.ResourceTypeWizardPanel_withSelectedEvent), "0,0");
        main.add(buildCreatePanel(), "0,2");
        main.add(buildAddToPanel(), "0,4");

        setLayout(new BorderLayout());
        add(this.bannerProvider.getBannerFor(this).build(), BorderLayout.NORTH);
        add(scroller, BorderLayout.CENTER);

        // Sized to the scrolled content, not counting the banner.
        setPreferredSize(main.getPreferredSize());
    }

    private JPanel buildCreatePanel() {
        JPanel panel = new JPanel();

        // Content sits at even row indices and odd rows are spacers. The VERTICAL_SPACING rows at
        // indices 5 and 11 split the options into tests (0 to 4), stubs and profiles (6 to 10),
        // and the rest (12 to 18).
        panel.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED }, // Columns
                { TableLayout.PREFERRED, GAP, TableLayout.PREFERRED, GAP, TableLayout.PREFERRED, VERTICAL_SPACING, TableLayout.PREFERRED, GAP, TableLayout.PREFERRED, GAP,
                        TableLayout.PREFERRED, VERTICAL_SPACING, TableLayout.PREFERRED, GAP, TableLayout.PREFERRED, GAP, TableLayout.PREFERRED, GAP, TableLayout.PREFERRED
                } })); // Rows

        panel.setBorder(SwingFactory.createTitledBorder(GHMessages.ResourceTypeWizardPanel_create, true));

        panel.add(new RadioButtonWithLabel(this.buttons.get(ResourceType.UNIT_TEST), GHMessages.ResourceTypeWizardPanel_unitTest, RecordingStudioWizardConstants.TEST_ICON), "0,0");

        RadioButtonWithLabel intTestButton = new RadioButtonWithLabel(this.buttons.get(ResourceType.INTEGRATION_TEST), GHMessages.ResourceTypeWizardPanel_integrationTest,
                RecordingStudioWizardConstants.TEST_ICON);

        panel.add(intTestButton, "0,2");

        final JRadioButton intTestRadioButton = intTestButton.getRadioButton();
        // The lambda reads the checkbox field when an event fires, so it works even though the
        // field is assigned on the next line.
        intTestRadioButton.addPropertyChangeListener(e -> genSingleIntegrationCheckbox.setEnabled(intTestRadioButton.isSelected()));

        genSingleIntegrationCheckbox = new JCheckBox();
        genSingleIntegrationCheckbox.setSelected(false);
        // Every change to the checkbox rewrites the context attribute, so the context always
        // matches what is ticked.
        genSingleIntegrationCheckbox.addChangeListener(e -> getWizardContext().setAttribute("single.integration.test", genSingleIntegrationCheckbox.isSelected()));

        IndentedCheckBoxWithLabel indentedSingleIntegrationCheckbox = new IndentedCheckBoxWithLabel(genSingleIntegrationCheckbox,
                GHMessages.ResourceTypeWizardPanel_singleIntegrationTest, RecordingStudioWizardConstants.TEST_ICON);
        panel.add(indentedSingleIntegrationCheckbox, "0,4");
        
        final RadioButtonWithLabel stubButton = new RadioButtonWithLabel(this.buttons.get(ResourceType.STUB), GHMessages.ResourceTypeWizardPanel_stubs,
                RecordingStudioWizardConstants.STUB_ICON);

        panel.add(stubButton, "0,6");

        final JRadioButton stubRadioButton = stubButton.getRadioButton();
        stubRadioButton.addPropertyChangeListener(e -> genPerfProfileCheckbox.setEnabled(stubRadioButton.isSelected()));

        genPerfProfileCheckbox = new JCheckBox();
        genPerfProfileCheckbox.setSelected(false);
        genPerfProfileCheckbox.addChangeListener(e -> getWizardContext().setAttribute("generate.perf.profile", genPerfProfileCheckbox.isSelected()));

        IndentedCheckBoxWithLabel indentedGenPerfProfileCheckbox = new IndentedCheckBoxWithLabel(genPerfProfileCheckbox,
                GHMessages.ResourceTypeWizardPanel_withPerfProfiles, RecordingStudioWizardConstants.PERFORMANCE_PROFILE_ICON);
        panel.add(indentedGenPerfProfileCheckbox, "0,8");

        panel.add(new RadioButtonWithLabel(this.buttons.get(ResourceType.PERFORMANCE_PROFILE), GHMessages.ResourceTypeWizardPanel_perfProfiles,
                RecordingStudioWizardConstants.PERFORMANCE_PROFILE_ICON), "0,10");

        panel.add(new RadioButtonWithLabel(this.buttons.get(ResourceType.TRIGGER), GHMessages.ResourceTypeWizardPanel_triggers, RecordingStudioWizardConstants.TRIGGER_ICON),
                "0,12");

        panel.add(new RadioButtonWithLabel(this.buttons.get(ResourceType.REQUIREMENT), GHMessages.ResourceTypeWizardPanel_requirement, RecordingStudioWizardConstants.REQUIREMENT_ICON),
                "0,14");

        panel.add(new RadioButtonWithLabel(this.buttons.get(ResourceType.OPERATION), GHMessages.ResourceTypeWizardPanel_operation, RecordingStudioWizardConstants.OPERATION_ICON),
                "0,16");

        RadioButtonWithLabel buttonWithLabel = new RadioButtonWithLabel(this.buttons.get(ResourceType.TEST_DATA_SET), GHMessages.ResourceTypeWizardPanel_testDataSet,
                RecordingStudioWizardConstants.DATASET_ICON);
        panel.add(buttonWithLabel, "0,18");

        return panel;
    }

    private JPanel buildAddToPanel() {
        JPanel panel = new JPanel();
        // Columns: radio button, gap, resource label filling the spare width, gap, browse button.
        panel.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, GAP, TableLayout.FILL, GAP, TableLayout.PREFERRED }, // Columns
                { TableLayout.PREFERRED } })); // Rows

        panel.setBorder(SwingFactory.createTitledBorder(GHMessages.ResourceTypeWizardPanel_addTo, true));

        panel.add(new RadioButtonWithLabel(this.buttons.get(ResourceType.EXISTING), GHMessages.ResourceTypeWizardPanel_existingStubOrTest, RecordingStudioWizardConstants.OPEN_ICON),
                "0,0");

        panel.add(this.resourceLabel, "2,0");

        panel.add(this.browse, "4,0");

        return panel;
    }

    private void setDefaultState() {
        // Requires "resource.type" in the context to hold a ResourceType, which selects the
        // starting option.
        this.buttons.get(getWizardContext().getAttribute("resource.type")).setSelected(true);
    }

    private void addListeners() {

        // After the chooser closes, any resource id now in the label, new or kept from before,
        // switches the selection to EXISTING.
        this.browse.addActionListener(e -> {
            updateResourceLabel(RecordingStudioWizardUtils.getSelectableTypesToAddTo(getWizardContext()));

            if (!StringUtils.isEmpty(ResourceTypeWizardPanel.this.resourceLabel.getResourceID())) {
                ResourceTypeWizardPanel.this.buttons.get(ResourceType.EXISTING).setSelected(true);

                setEnabledState();
            }
        });

        // Enabled state is recomputed on every change to the EXISTING button.
        this.buttons.get(ResourceType.EXISTING).addChangeListener(e -> setEnabledState());
    }

    private void setEnabledState() {
        // Only a recording that mixes JDBC and messaging items disables the types the database
        // extension cannot handle. The label and browse button then follow whether EXISTING is
        // still enabled.
        if (RecordingStudioWizardUtils.containsItemsOfTypeJDBC(wizardContext) && RecordingStudioWizardUtils.containsMessagingItems(wizardContext)) {
            DBRecordingStudioWizardExtensionFactory dbFactory = new DBRecordingStudioWizardExtensionFactory();
            Set<ResourceType> notSupported = dbFactory.getUnsupportedTypes();

            for (ResourceType type : notSupported) {
                buttons.get(type).setEnabled(false);
            }
        }
        boolean addTo = this.buttons.get(ResourceType.EXISTING).isEnabled();

        this.resourceLabel.setEnabled(addTo);

        this.browse.setEnabled(addTo);
    }

    public void updateResourceLabel(Set<String> selectableTypes) {
        // Opens a resource chooser seeded with the current id and limited to the given item types;
        // its result is read once setVisible returns.
        ResourceSelector selector = RecordingStudioWizardUtils.createResourceSelector(this.project, this, this.resourceLabel.getResourceID(), selectableTypes);

        selector.setVisible(true);

        if (!selector.wasCancelled()) {
            // Only the first selected node is used.
            IComponentNode node = (IComponentNode) selector.getSelection().getFirstElement();
            String newId = node.getID();

            // The label changes only for a non-null id different from the current one, so
            // reselecting the same resource has no effect.
            if (newId != null && !newId.equals(resourceLabel.getResourceID())) {
                resourceLabel.setResourceID(newId);
            }
        }
    }

    public void registerGuideAccessibles(RegistrationContext context) {
        for (Entry<ResourceType, JRadioButton> buttonEntry : this.buttons.entrySet()) {
            // Each button is registered under its lowercased enum name, e.g. UNIT_TEST as
            // "unit_test".
            context.register(buttonEntry.getKey().name().toLowerCase(), new GuideAccessible(buttonEntry.getValue()));
        }
        context.register("browse", new GuideAccessible(this.browse));
        context.register("label", new GuideAccessible(this.resourceLabel));
    }

    /**
     * Maps the stored choice to an item type string, e.g. UNIT_TEST and INTEGRATION_TEST both give
     * "test_resource". Returns null when no type is stored or the type has no case here.
     */
    static String getTargetResourceType(WizardContext context) {

        ResourceType type = (ResourceType) context.getAttribute("resource.type");

        if (type != null) {
            switch (type) {

            case UNIT_TEST:
            case INTEGRATION_TEST:
                return "test_resource";

            case STUB:
                return "stub_resource";

            case OPERATION:
                return "operation_resource";

            case REQUIREMENT:
                return "message_resource";

            case TEST_DATA_SET:
                return "simple_test_data";

            case TRIGGER:
                return "trigger_resource";

            case EXISTING:
                // For EXISTING the item type comes from the application model, using the id and
                // project that updateContext and the wizard stored.
                String resourceId = (String) context.getAttribute("existing.resource.id");
                Project project = (Project) context.getAttribute("project");
                return project.getApplicationModel().getItemType(resourceId);

            case PERFORMANCE_PROFILE:
                return "performance_profile_resource";

            default:
                break;
            }
        }

        return null;
    }

}
