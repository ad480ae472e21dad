/*
 * Builds the first page of the external-resource wizard: a type combo box limited to types that
 * support the wizard in the current context, a configuration area that hosts the chosen type's
 * resource viewer, an environment selection panel and an advanced-options checkbox. Choosing a
 * type, whether in the combo, from loaded wizard context or through the Browse chooser, rebuilds
 * the configuration area through buildConfigPanel. That method creates or reuses the resource and
 * attaches a listener that writes the resource's state into the wizard context on every change.
 * validateNext copies the type, config, referenced IDs, default name and advanced flag into the
 * context for later panels.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.MultiPageResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerEvent;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerListener;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.wizard.WizardContext;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Registers itself as the item listener of typesBox, so each new selection rebuilds the
 * configuration area.
 */
public class EditableResourceConfigPanel extends AbstractSyncSourceWizardPanel implements ItemListener {

    /**
     * The renderer shows this in place of any entry that is null or has no display name, including
     * the empty initial selection.
     */
    private static final String CHOOSE_A_TYPE = GHMessages.EditableResourceConfigPanel_chooseAnExternalResType;

    private JComboBox<String> typesBox = null;
    /**
     * Emptied and refilled by buildConfigPanel on every rebuild; it is final, so the same
     * container stays in the layout.
     */
    private final JPanel configurationPanel = new JPanel(new BorderLayout());
    /**
     * Null until a type is selected; validateNext and loadWizardContext read null here as meaning
     * there is no usable configuration.
     */
    private ResourceViewer<?> resourceViewer = null;
    private final IWorkbenchWindow m_workbenchWindow;
    private JButton discoverButton;
    private final GHTesterWorkspace workspace;
    private final String contextType;
    private final IWorkbenchPartSite site;
    private EnvironmentSelectionPanel envPanel;
    private JCheckBox advancedButton;
    /**
     * Either supplied by the caller or created from the selected type's factory; it is kept across
     * rebuilds while its type still matches the selection.
     */
    private EditableResource resource;
    /**
     * Set by setNextPanelSkipFlagProvider; while it is null, allSubsequentPanelsCanBeSkipped
     * returns false.
     */
    private AddEditableResourceToComponentPanelDefaults nextPanelSkipFlagProvider;
    /**
     * Kept so that panelCompleted can detach this same listener instance from the viewer.
     */
    private ResourceViewerListener configurationPanelListener;

    public EditableResourceConfigPanel(final IWorkbenchWindow workbenchWindow, final GHTesterWorkspace workspace, final IWorkbenchPartSite site, final String contextType, final EditableResource resource) {
        super("config.panel");
        m_workbenchWindow = workbenchWindow;
        this.workspace = workspace;
        this.site = site;
        this.contextType = contextType;
        this.resource = resource;
        // The fields must be assigned before buildPanel runs, because it filters types by
        // contextType and builds the environment panel from the workspace.
        buildPanel();
        GuideAccessibles.setGuideAccessibleContainerName(this, "configuration");
    }

    private void buildPanel() {
        setLayout(new BorderLayout());

        final BannerPanel bannerPanel = new BannerPanel();
        bannerPanel.setTitle(GHMessages.EditableResourceConfigPanel_externalRes);
        bannerPanel.setSubtitle(GHMessages.EditableResourceConfigPanel_configureTheConnection);

        // The columns are label, 5px gap, stretching field, gap and Browse button; the rows are
        // type line, gap, stretching configuration area, gap, environment panel, gap and checkbox.
        // The "col,row" constraints below count the gaps, so "0,2,4,2" spans all five columns of
        // row 2.
        final JPanel panel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        final EditableResourceManager instance = EditableResourceManager.getInstance();

        final List<String> types = new ArrayList<>();
        // A type is offered only if it supports the wizard and also belongs to contextType, so the
        // combo is empty when no type matches.
        for (final String type : instance.getTypesSupportingWizard()) {
            if (DomainModelManager.getInstance().isTypeInContext(type, contextType)) {
                types.add(type);
            }
        }

        // Sorts by display name, ignoring case, rather than by type ID; when the first type has no
        // display name, the pair compares as equal.
        Collections.sort(types, (o1, o2) -> {
            final String r1 = EditableResourceManagerUtils.getDefaultDisplayType(o1);
            final String r2 = EditableResourceManagerUtils.getDefaultDisplayType(o2);

            return r1 == null ? 0 : r1.compareToIgnoreCase(r2);
        });

        typesBox = new JComboBox<>(types.toArray(new String[0]));
        GuideAccessibles.setGuideAccessible(typesBox, "types", new GuideAccessible(typesBox));
        // Starts with nothing selected, so the renderer shows CHOOSE_A_TYPE and buildConfigPanel
        // shows the prompt label.
        typesBox.setSelectedItem(null);
        typesBox.setRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(final JList list, Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
                boolean defaultValue = true;
                if (value != null) {
                    final String type = (String) value;
                    final String nameForType = EditableResourceManagerUtils.getDefaultDisplayType(type);
                    if (nameForType != null) {
                        value = nameForType;
                        defaultValue = false;
                    }
                }

                if (defaultValue) {
                    value = CHOOSE_A_TYPE;
                }

                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }

        });
        // The listener is attached after the initial null selection, so that selection never
        // reaches itemStateChanged; the explicit buildConfigPanel call below builds the starting
        // state instead.
        typesBox.addItemListener(this);

        configurationPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.EditableResourceConfigPanel_configuration));
        // typesBox must exist before this call because buildConfigPanel reads its selection; with
        // nothing selected, it only adds the prompt label.
        buildConfigPanel(null);

        envPanel = new EnvironmentSelectionPanel(workspace);

        advancedButton = (JCheckBox) GuideAccessibles.guideEnable(new JCheckBox(GHMessages.EditableResourceConfigPanel_showAdvancedOptions), "advanced");
        advancedButton.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(new JLabel(GHMessages.EditableResourceConfigPanel_type), "0,0");
        panel.add(typesBox, "2,0");

        // itemStateChanged hides this button once a type is selected.
        discoverButton = new JButton(new DiscoverType(m_workbenchWindow));
        panel.add(discoverButton, "4,0");

        panel.add(configurationPanel, "0,2,4,2");
        panel.add(envPanel, "0,4,4,4");
        panel.add(advancedButton, "0,6,4,6");

        add(bannerPanel, BorderLayout.NORTH);
        add(panel, BorderLayout.CENTER);
    }

    /**
     * Rebuilds the configuration area for the current combo selection. A non-null config is
     * restored only into a newly created resource. On success, the viewer's component fills the
     * area; on any Throwable, an exception dialog appears and the prompt label is shown.
     */
    private void buildConfigPanel(final Config config) {
        configurationPanel.removeAll();
        // Cleared first, so that when nothing is selected no viewer from the previous type
        // remains.
        resourceViewer = null;
        boolean selectTypePanel = true;

        final String selectedType = (String) typesBox.getSelectedItem();

        if (selectedType != null) {
            if (resource == null) {
                resource = EditableResourceManager.getInstance().getFactory(selectedType).create(workspace.getProject());
                if (config != null) {
                    resource.restoreState(config, ResourceDeserialisationContext.createDefaultContext());
                }
            } else {
                // if the resource exists, this is because it was supplied by the caller of this wizard so we should only replace the resource if the types are different
                final String resType = resource.getType();
                // Compares case-insensitively, so a supplied resource whose type differs from the
                // selection only in letter case keeps its own state and config is ignored.
                if (!resType.equalsIgnoreCase(selectedType)) {
                    resource = EditableResourceManager.getInstance().getFactory(selectedType).create(workspace.getProject());
                    if (config != null) {
                        resource.restoreState(config, ResourceDeserialisationContext.createDefaultContext());
                    }
                }
            }

            try {
                resourceViewer = resource.getResourceViewer();
                // A multi-page viewer receives the configuration tab name through withPages before
                // init is called.
                if (resourceViewer instanceof MultiPageResourceViewer) {
                    ((MultiPageResourceViewer) resourceViewer).withPages(MultiPageResourceViewer.CONFIGURATION_TAB_NAME);
                }
                // Needs an active workbench page; its input and this panel's site are handed to
                // the viewer.
                resourceViewer.init(m_workbenchWindow.getActivePage().getInput(), site);

                configurationPanelListener = new ResourceViewerListener() {

                    @Override
                    public void resourceChanged(final ResourceViewerEvent event) {
                        // Every change re-serialises the resource into RESOURCE_CONFIG before the
                        // buttons are refreshed, so finish and skip checks see the latest state.
                        updateContextFromConfigPanel();
                        getButtonMeditator().updateButtons();
                    }

                    @Override
                    public void viewerDisposed(final ResourceViewerEvent event) {
                        // nothing to do
                    }
                };
                resourceViewer.addResourceViewerListener(configurationPanelListener);
                // Fired once by hand with a null event, so the context holds the initial
                // configuration and the buttons are updated before the user edits anything.
                configurationPanelListener.resourceChanged(null);

                configurationPanel.add(resourceViewer.getViewerComponent(this), BorderLayout.CENTER);
                selectTypePanel = false;
            } catch (final Throwable t) {
                new GHExceptionDialog.Builder(t, GHMessages.EditableResourceConfigPanel_FailedToGetSyncSourceConfigMessage).parent(this).build();
            }
        }

        if (selectTypePanel) {
            final JLabel label = new JLabel(GHMessages.EditableResourceConfigPanel_chooseAnExternalResourceType);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            configurationPanel.add(label, BorderLayout.CENTER);
        }
        // Lays the container out again after its children were replaced.
        configurationPanel.validate();
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        // Only SELECTED events rebuild; the DESELECTED event that a change also fires is ignored,
        // so one change leads to one rebuild.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            discoverButton.setVisible(typesBox.getSelectedItem() == null);

            buildConfigPanel(null);
        }
    }

    /**
     * The context argument is not read; the only work is the possible default-environment setup.
     */
    public void initialiseFromWizardContext(final WizardContext context) {
        createDefaultEnvironment(workspace);
    }

    /**
     * Restores the page from the wizard context. Reselecting the stored type rebuilds through
     * itemStateChanged, and the stored config is applied by a second rebuild only if a viewer
     * exists. Attributes are read from getWizardContext(), while envPanel and the checkbox use the
     * context argument.
     */
    public void loadWizardContext(final WizardContext context) {
        final String type = (String) getWizardContext().getAttribute(NewEditableResourceWizard.EDITABLE_RESOURCE_TYPE);
        if (type != null) {
            final Config config = (Config) getWizardContext().getAttribute(NewEditableResourceWizard.RESOURCE_CONFIG);
            if (resource instanceof AbstractEditableResource) {
                ((AbstractEditableResource) resource).saveResourceState(config);
            }
            // When the type differs from the current selection, this fires itemStateChanged and
            // rebuilds with no config; selecting the same item fires no event.
            typesBox.setSelectedItem(type);
            if ((resourceViewer != null) && (config != null)) {
                buildConfigPanel(config);
            }
        }

        envPanel.loadWizardContext(context);
        advancedButton.setSelected(showAdvancedOptions(context));
    }

    /**
     * True only for the literal type ID "bw_project_resource"; that makes
     * allSubsequentPanelsCanBeSkipped return false.
     */
    boolean requiresSupplementalConfig() {
        return "bw_project_resource".equals(typesBox.getSelectedItem()); //$NON-NLS-1$
    }

    @Override
    public boolean validateNext(final List<String> list) {
        if (resourceViewer == null) {
            list.add(GHMessages.EditableResourceConfigPanel_selectAnExternalResTypeFromDropdown);
            return false;
        }

        if (!resourceViewer.isContentValid(list)) {
            return false;
        }

        // Context attributes are written only after both content checks pass.
        getWizardContext().setAttribute(NewEditableResourceWizard.EDITABLE_RESOURCE_TYPE, typesBox.getSelectedItem());

        // doSave runs before the config is serialised, so the context receives what the viewer
        // just saved into the resource.
        resourceViewer.doSave();
        updateContextFromConfigPanel();

        final List<String> referencedIDs = resourceViewer.getReferencedIDs();
        final String resourceType = (String) typesBox.getSelectedItem();

        // For "bw_project_resource", the whole ID list goes to "config.other.bindings". Other
        // types record an existing supplemental ID only when exactly one is referenced; two
        // referenced IDs record nothing.
        if ("bw_project_resource".equals(resourceType)) { //$NON-NLS-1$
            getWizardContext().setAttribute("config.other.bindings", referencedIDs);
        } else if (referencedIDs.size() == 1) {
            getWizardContext().setAttribute(NewEditableResourceWizard.EXISTING_SUPPLEMENTAL_RESOURCE_ID, referencedIDs.get(0));
        }

        // Prefers the viewer's default name and falls back to the display description; it stays
        // null if the viewer's resource is not an EditableResource.
        String name = resourceViewer.getDefaultComponentName();
        if (name == null) {
            final Object resource = resourceViewer.getResource();
            if (resource instanceof EditableResource) {
                name = EditableResourceUtils.getDisplayDescription((EditableResource) resource);
            }
        }
        getWizardContext().setAttribute("new", name);

        envPanel.validateNext(getWizardContext(), list);

        // The checkbox state is stored as SHOW_COMPONENT_PANEL in the wizard context.
        getWizardContext().setAttribute(NewEditableResourceWizard.SHOW_COMPONENT_PANEL, advancedButton.isSelected());

        return true;
    }

    /**
     * Serialises the viewer's resource into a fresh SimpleXMLConfig and replaces RESOURCE_CONFIG.
     * It needs a non-null resourceViewer whose resource is an EditableResource.
     */
    private void updateContextFromConfigPanel() {
        final Config config = new SimpleXMLConfig();
        ((EditableResource) resourceViewer.getResource()).saveState(config);
        getWizardContext().setAttribute(NewEditableResourceWizard.RESOURCE_CONFIG, config);
    }

    /**
     * Finishing is allowed when there is no next panel, which is the "default.descriptor" context,
     * or when every later panel can be skipped.
     */
    public boolean canFinish() {
        if (!hasNext() || allSubsequentPanelsCanBeSkipped()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @see com.talnoro.ghTester.architectureschool.ui.wizard.NewEditableResourceWizard
     * @return true if we don't need to show any configuration panels to the user, or false otherwise
     */
    private boolean allSubsequentPanelsCanBeSkipped() {
        // A "bw_project_resource" selection always needs later panels, so the provider is not
        // consulted.
        if (requiresSupplementalConfig()) {
            return false;
        }

        if (nextPanelSkipFlagProvider != null) {
            // Passes the config last written by updateContextFromConfigPanel, which is null if
            // nothing has written it yet.
            return nextPanelSkipFlagProvider.canBeSkipped((Config) getWizardContext().getAttribute(NewEditableResourceWizard.RESOURCE_CONFIG), getWizardContext());
        }

        return false;
    }

    @Override
    public boolean validateFinish(final List<String> list) {
        // Finishing runs the same checks and context updates as moving to the next page.
        return validateNext(list);
    }

    public boolean hasNext() {
        // contextType must be non-null, because equals is called on it.
        return !contextType.equals("default.descriptor");
    }

    /**
     * The Browse action lets the user pick an existing resource and copies its type and state into
     * this page.
     */
    private class DiscoverType extends AbstractAction {

        private final IWorkbenchWindow workbenchWindow;

        public DiscoverType(final IWorkbenchWindow workbenchWindow) {
            super(GHMessages.EditableResourceConfigPanel_browse);
            this.workbenchWindow = workbenchWindow;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            final EditableResource selectedResource = WizardUtils.resourceChooser(workbenchWindow, workspace, EditableResourceConfigPanel.this);
            if (selectedResource != null) {
                // Selecting the type first triggers a rebuild with no config that may reuse the
                // current resource. Clearing resource below and rebuilding with the saved config
                // then creates a fresh resource from the chosen one's state.
                typesBox.setSelectedItem(selectedResource.getType());

                final Config config = new SimpleXMLConfig();
                selectedResource.saveState(config);
                resource = null;
                buildConfigPanel(config);
            }
        }
    }

    public void setNextPanelSkipFlagProvider(final AddEditableResourceToComponentPanelDefaults nextPanelSkipFlagProvider) {
        this.nextPanelSkipFlagProvider = nextPanelSkipFlagProvider;
    }

    @Override
    protected void panelCompleted() {
        super.panelCompleted();
        if (resourceViewer != null && configurationPanelListener != null) {
            resourceViewer.removeResourceViewerListener(configurationPanelListener);
        }
    }

    /**
     * Acts only when the project has no environment ID and no "environment_resource" items. It
     * then sets NEW_ENVIRONMENT_NAME to the display description of a resource built from the
     * stored type and config, or to an empty string when no type is stored, clears
     * EXISTING_ENVIRONMENT_ID and returns true.
     */
    private boolean createDefaultEnvironment(final GHTesterWorkspace workspace) {
        final Collection<IApplicationItem> itemsOfType = workspace.getProject().getApplicationModel().getItemsOfType("environment_resource");
        if (workspace.getProject().getEnvironmentRegistry().getEnvironmentID() == null && (itemsOfType == null || itemsOfType.isEmpty())) {
            String environmentName = "";

            final Object type = getWizardContext().getAttribute(NewEditableResourceWizard.EDITABLE_RESOURCE_TYPE);
            final Object config = getWizardContext().getAttribute(NewEditableResourceWizard.RESOURCE_CONFIG);

            if (type != null) {
                final EditableResourceFactory factory = EditableResourceManager.getInstance().getFactory((String) type);
                final EditableResource resource = factory.create(workspace.getProject(), (Config) config, ResourceDeserialisationContext.createDefaultContext());
                environmentName = EditableResourceUtils.getDisplayDescription(resource);
            }

            getWizardContext().setAttribute(NewEditableResourceWizard.NEW_ENVIRONMENT_NAME, environmentName);
            getWizardContext().setAttribute(NewEditableResourceWizard.EXISTING_ENVIRONMENT_ID, null);

            return true;
        }

        return false;
    }
}
