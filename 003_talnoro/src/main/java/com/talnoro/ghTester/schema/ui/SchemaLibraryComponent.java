/*
 * Builds a Swing panel for picking a schema source, a root within it and, where the schema type
 * needs one, a formatter ID, and optionally for editing that source's configuration, source text
 * and documentation. Schema type buttons on the left switch a CardLayout of per-type selection
 * panels. Only the visible panel carries schemaListener, so its selections rebuild the config,
 * references and documentation tabs and the source preview, then notify
 * SchemaLibraryComponentListeners. Edits from the source text, documentation panel or resource
 * viewer set configurationChanged, and allowNewSelection then saves, discards or vetoes before
 * another selection is accepted. init must supply the workbench adaptable before field-expander
 * resources are shown, and dispose releases the project selection panels.
 */
package com.talnoro.ghTester.schema.ui;

import com.talnoro.a3.a3utils.ForwardingMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderFactory;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtensionUtils;
import com.talnoro.a3.soap.SOAPUtils;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.find.AbstractSearchSource;
import com.talnoro.find.SearchSource;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.DependencyListRenderer;
import com.talnoro.ghTester.datamodel.addschema.ui.AddToDataModelPreviewCustomizer;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerAdapter;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerEvent;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerListener;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.ghTester.schema.SchemaSourceIDMapperRegistry;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.ghTester.schema.wizard.ISchemaWizardSelectionListener;
import com.talnoro.ghTester.schema.wizard.SchemaFilterParameter;
import com.talnoro.ghTester.schema.wizard.SchemaWizardPanelState;
import com.talnoro.ghTester.schema.wizard.selection.AbstractSchemaSelectionPanel;
import com.talnoro.ghTester.schema.wizard.selection.MultiNodeFormatterSelectionPanel;
import com.talnoro.ghTester.schema.wizard.selection.SchemaSourceSelectionPanel;
import com.talnoro.ghTester.schema.wizard.selection.SingleNodeFormatterSelectionPanel;
import com.talnoro.ghTester.schema.wizard.selection.project.ProjectSchemaSelectionPanel;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleContainer;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.lang.Provider;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.ExternalSchemaSource;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaSourceUtils;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.gui.roots.ISchemaRootSelectable;
import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.roots.ErrorPanel;
import com.talnoro.schema.roots.RootsModel;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.schema.schemaCollection.gui.SchemaPreviewPane;
import com.talnoro.ssl.RestorableSSLContext;
import com.talnoro.ssl.SSLUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;
import com.jidesoft.action.CommandBar;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.PatternSyntaxException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.ObjectUtils;
import org.eclipse.core.runtime.IAdaptable;

/**
 * A UI component used to present a library of Schemas for selection. When a
 * root is selected, the formatter and root can be retrieved using the
 * corresponding getters.
 */
@SuppressWarnings("serial")
public final class SchemaLibraryComponent {

    /**
     * Tags each search hit as either a formatter ID or a schema source ID, so selectSearchResult
     * knows which kind of selection to change.
     */
    private enum ResultTypes {FORMAT, SCHEMA}

    private static final String SOURCE_TAB_TITLE = GHMessages.SchemaLibraryComponent_source;
    private static final int MINIMUM_TABBED_COMPONENT_WIDTH = 50;
    /**
     * Cap on optional fields passed to the root selector's field settings in
     * getSchemaRootSelectable, in place of the workspace value.
     */
    private static final int SCHEMA_LIBRARY_OPTIONAL_FIELD_LIMIT = 500;

    /**
     * Every info tab is built this way, so each later add with the constraint "0,0" fills the
     * whole tab.
     */
    private static JComponent create1x1TableComponent() {
        // A single cell "0,0" that fills the panel.
        return new JPanel(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL } }));
    }

    /**
     * Preview of the selected source's text, shown in the source tab. Its text is also written
     * back into inline sources by saveChanges.
     */
    private final SchemaPreviewPane schemaFileContents = new SchemaPreviewPane(null, StaticSchemaProvider.getRelativeURI());
    /**
     * Root selector built by rebuildConfigTab for the current schema. It stays null while the
     * config tab shows an error panel instead.
     */
    private ISchemaRootSelectable rootSelectable;
    private final JTabbedPane schemaInfoTabs = new JTabbedPane();
    private final JComponent configTab = create1x1TableComponent();
    private final JComponent referencesTab = create1x1TableComponent();
    private final JComponent documentationTab = create1x1TableComponent();
    private final JPanel mainPanel = new JPanel(new BorderLayout());
    private final Action rebuildAction;
    private final boolean showConfigurations;
    /**
     * Set by every edit listener below and cleared only by a successful save or a "No" answer in
     * allowNewSelection.
     */
    private boolean configurationChanged = false;
    /**
     * Copy-on-write set, so a listener may add or remove listeners while an event is being fired,
     * and adding the same listener twice has no effect.
     */
    private final Set<SchemaLibraryComponentListener> listeners = new CopyOnWriteArraySet<SchemaLibraryComponentListener>();
    private final MRUHistorySource historySource;
    private final JSplitPane splitPane;
    private final Project project;
    private EditableResource editableResource;
    private ResourceViewer<?> editableResourceViewer;
    private DocumentationPanel documentationPanel;
    private IAdaptable viewPartOnlyAdaptable;
    private IWorkbenchPartSite viewPartOnlyWorkbenchPartSite;
    /**
     * Only the project-backed selection panels are collected here, because they are the only ones
     * dispose releases.
     */
    private final Collection<ProjectSchemaSelectionPanel> disposables = new ArrayList<ProjectSchemaSelectionPanel>();
    /**
     * Height of the config tab's vertical divider. -1 means no height is known yet, and
     * refineDividerLocation then derives one from the window.
     */
    private int configLastDividerLocation = -1;
    private SchemaWithDataPreviewPanel schemaWithDataPreviewPanel;
    private final AddSchemaSplitButton createSchemaButton;
    private final SchemaTypeButtonsPanel schemaTypeSelectionPanel = new SchemaTypeButtonsPanel();
    private final JPanel schemaSelectionPanel = new JPanel(new CardLayout());
    /**
     * Static, so the schema type chosen in one instance becomes the starting choice of the next
     * one built. TabEnableStateController keeps it current.
     */
    private static String currentSelectedSchemaType = "";
    /**
     * Keyed by descriptor name, the same key used for the CardLayout cards and returned by
     * getSelectedSchemaType. Insertion follows the TreeMap order built in buildSchemaSelectors.
     */
    private final Map<String, AbstractSchemaSelectionPanel> schemaPanelMap = new LinkedHashMap<String, AbstractSchemaSelectionPanel>();

    /**
     * Attached to the preview document only while an inline source is shown editable. Each kind of
     * text edit counts as an unsaved configuration change.
     */
    private final DocumentListener docListener = new DocumentListener() {
        @Override public void changedUpdate(DocumentEvent documentEvent) {
            configurationChanged = true;
            handleSchemaChange();
        }

        @Override public void insertUpdate(DocumentEvent documentEvent) {
            configurationChanged = true;
            handleSchemaChange();
        }

        @Override public void removeUpdate(DocumentEvent documentEvent) {
            configurationChanged = true;
            handleSchemaChange();
        }
    };

    /**
     * Held by whichever selection panel is visible (see moveSchemaListener). It guards leaving
     * unsaved edits and reacts to completed selections.
     */
    private final ISchemaWizardSelectionListener schemaListener = new ISchemaWizardSelectionListener() {
        @Override
        public boolean allowNewSelection() {
            // Nothing to protect unless something was edited and a schema is still selected.
            // Otherwise the new selection is always allowed.
            if(configurationChanged) {
                String selectedSchema = getSelectedSchemaSourceID();
                if(selectedSchema != null) {
                    String value = WorkspacePreferences.getInstance().getPreference("schema.library.autosave");
                    // Boolean.valueOf of a missing preference is false, so autosave is off until
                    // the checkbox below has been ticked once.
                    if(Boolean.valueOf(value)) {
                        try {
                            saveChanges();
                        } catch (RuntimeException e) {
                            // Returning false vetoes the selection, so a failed save keeps the
                            // user on the schema whose edits were not written.
                            return false;
                        }
                    } else {
                        // A label row and a checkbox row at preferred
                        // height, with a 5-pixel gap between them.
                        JPanel panel = new JPanel(new TableLayout(new double[][] {
                                { TableLayout.FILL },
                                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED} }));
                        panel.add(new JLabel(GHMessages.SchemaLibraryComponent_unsavedChangesSchema), "0,0");  
                        JCheckBox checkBox = new JCheckBox(GHMessages.SchemaLibraryComponent_alwaysSaveChanges, false);
                        panel.add(checkBox, "0,2");

                        // Yes saves, No discards, and Cancel or closing the dialog keeps the
                        // current selection.
                        int choice = JOptionPane.showConfirmDialog(mainPanel,
                                panel,
                                GHMessages.SchemaLibraryComponent_saveChanges,
                                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
                        if(choice == JOptionPane.YES_OPTION) {
                            // save changes
                            try {
                                saveChanges();
                            } catch (RuntimeException e) {
                                return false;
                            }
                        } else if (choice == JOptionPane.NO_OPTION) {
                            // just go without saving, reset change indicator
                            configurationChanged = false;
                            // The flag is cleared without saving, and listeners are told so they
                            // can refresh any dirty-state display.
                            fireChangeEvent();
                        }
                        else {
                            // cancelled, keep the current selection
                            return false;
                        }

                        // Reached only after Yes or No, because Cancel has already returned. A
                        // ticked box then makes every later prompt autosave instead.
                        if(checkBox.isSelected()) {
                            WorkspacePreferences.getInstance().setPreference("schema.library.autosave", String.valueOf(true));
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public void selectionMade() {
            // The config tab is rebuilt whether or not configurations are shown, because it also
            // hosts the roots selector. References and documentation exist only as tabs when
            // showConfigurations is true.
            rebuildConfigTab();
            if (showConfigurations) {
                rebuildReferenceTab();
                rebuildDocTab();
            }
            // updatePreview does work only while the source tab is selected, so this is cheap
            // otherwise.
            updatePreview();
            updateRebuildAction();

            fireSelectionEvent();
        }
    };

    /**
     * Attached to the documentation panel's "docFieldChanged" property in rebuildDocTab.
     */
    private final PropertyChangeListener propertyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            configurationChanged = true;
            handleSchemaChange();
        }
    };

    /**
     * Attached to the current resource viewer in addConfigComponents and removed in
     * cleanUpCurrentPanel.
     */
    private final ResourceViewerListener resourceListener = new ResourceViewerAdapter() {
        @Override public void resourceChanged(ResourceViewerEvent event) {
            configurationChanged = true;
            handleSchemaChange();
        }
    };

    private final SchemaFilterParameter filter;
    private final Provider<IAction> deleteActionProvider;

    /**
     * Steps run in dependency order. rebuildAction is handed to the project selection panels,
     * createSchemaButton to the transfer handler, and the selection panels must exist before
     * buildSchemaInfoTabs asks for the selected schema.
     */
    public SchemaLibraryComponent(Project project, MRUHistorySource historySource,
            boolean showConfigurations, SchemaFilterParameter filter, Provider<IAction> deleteActionProvider) {
        this.project = project;
        this.historySource = historySource;
        this.filter = filter;
        this.deleteActionProvider = deleteActionProvider;
        this.showConfigurations = showConfigurations;

        rebuildAction = createRebuildAction();
        splitPane = createSplitPane();
        createSchemaButton = new AddSchemaSplitButton(mainPanel, project, filter, null);
        buildSchemaSelectors();
        buildSchemaInfoTabs();

        //Command bar
        CommandBar commandBar = createCommandBar();
        // Vertical scrolling only, so a long list of schema type buttons wraps into a scrolling
        // column instead of widening the panel.
        JScrollPane schemaButtonScrollPane = new JScrollPane(schemaTypeSelectionPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        schemaButtonScrollPane.getVerticalScrollBar().setUnitIncrement(10);

        mainPanel.add(commandBar, BorderLayout.NORTH);
        mainPanel.add(splitPane, BorderLayout.CENTER);
        mainPanel.add(schemaButtonScrollPane,BorderLayout.WEST);

        // Registered before the initial type selection below, so any change event that selection
        // raises reaches the controller, which shows the card and attaches schemaListener.
        schemaTypeSelectionPanel.addChangeListener(new TabEnableStateController());

        // The selected schema type is kept between instances. If it is not valid the first in the list is selected
        if( StringUtils.isBlankOrNull(currentSelectedSchemaType) || !schemaTypeSelectionPanel.setSelectedSchema(currentSelectedSchemaType) ) {
            // Used when no type was remembered or the remembered name is not among this instance's
            // buttons, for example when a different filter produced other types.
            schemaTypeSelectionPanel.selectFirstSchemaType();
        }
    }

    /**
     * Creates the main split pane containing the schema selectors and the tabs
     * ("config", "references", "source", etc.).
     *
     * @return the newly built main split pane.
     */
    private JSplitPane createSplitPane() {
        final JSplitPane mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, schemaSelectionPanel, schemaInfoTabs);
        // Proportional location. Before the pane has a size Swing may not apply it, so
        // setSchemaRootSelectionPanelState later sets it again.
        mainSplitPane.setDividerLocation(0.5);
        mainSplitPane.setDividerSize(5);
        return mainSplitPane;
    }

    /**
     * Create the command bar with its "Add Schema" and "Rebuild".
     *
     * @return The resulting command bar.
     */
    private CommandBar createCommandBar() {
        final CommandBar commandBar = new SchemaLibraryCommandBar();
        commandBar.setFloatable(false);
        commandBar.add(createSchemaButton);
        commandBar.addSeparator();
        commandBar.add(rebuildAction);
        return commandBar;
    }

    /**
     * Exposes the add-schema button to interactive guides under the key "addSchema".
     */
    private class SchemaLibraryCommandBar extends CommandBar implements GuideAccessibleContainer {
        @Override
        public void registerGuideAccessibles(RegistrationContext context) {
            context.register("addSchema", new GuideAccessible(createSchemaButton));
        }
    }

    public Component getComponent() {
        return mainPanel;
    }

    /**
     * Delegates to the current root selector, so callers should only use it once validateComponent
     * has reported a selected root. rootSelectable is null when the config tab shows an error.
     */
    public String getSelectedRootID() {
        return rootSelectable.getSelectedRoot();
    }

    /**
     * Each selection panel decides its own formatter ID (see the overrides in
     * buildSchemaSelectors). This returns null only when no panel is registered under the selected
     * type.
     */
    public String getSelectedFormatterID() {
        final Component comp = schemaPanelMap.get(schemaTypeSelectionPanel.getSelectedSchemaType());
        if (comp instanceof AbstractSchemaSelectionPanel) {
            return ((AbstractSchemaSelectionPanel) comp).getSelectedNodeFormatterID();
        }
        return null;
    }

    public SchemaProperties getSelectedSchemaProperties() {
        return rootSelectable.getSchemaProperties();
    }

    public boolean isConfigurationChanged() {
        return configurationChanged;
    }

    /**
     * Order matters. The viewer pushes its edits into the resource first, then inline source text
     * and documentation are copied in, and only then is the resource persisted through the
     * application model.
     */
    public void saveChanges() throws RuntimeException {
        if(editableResource != null) {
            if (editableResourceViewer != null) {
                editableResourceViewer.doSave();
            }

            // The whole preview text becomes the inline source. This assumes the preview shows
            // this resource's inline text, as updatePreview arranges for inline sources.
            if(editableResource instanceof SchemaSourceDefinition) {
                ((SchemaSourceDefinition) editableResource).setInlineSource(schemaFileContents.getText());
            }

            if(documentationPanel != null) {
                documentationPanel.applyChanges();
            }

            try {
                project.getApplicationModel().saveEditableResource(editableResource.getID(), editableResource);
            } catch (IllegalStateException e) {
                Logger.getLogger(SchemaLibraryComponent.class.getName()).log(Level.WARNING,  e.getMessage(), e);
                // Rethrown after logging so allowNewSelection can veto the selection.
                // configurationChanged stays true because the reset below is skipped.
                throw e;
            }

            configurationChanged = false;
            // Clearing the flag before handleSchemaChange means listeners see a clean state in the
            // change event fired there.
            handleSchemaChange();
        }

        // a schema ID may have changed if the schema has just been saved - so we
        // need to update the panel to ensure that it "knows" about the changed ID.
        // set the schema panel's component's ID to the apparently unchanged ID to
        // ensure that any changes are reflected.
        String selectedSchema = getSelectedSchemaSourceID();
        // Runs even when nothing was edited, so a caller can use saveChanges to refresh the
        // selection panel.
        setSelectedSchemaSourceID(selectedSchema);
    }

    /**
     * An attempt to set  the schema selection.
     * WARNING: This method can cause dialog boxes to be shown to the user.
     */
    public void setSchemaSelection(String schemaSourceID, String rootID, SchemaProperties props) {
        // The source goes first because the root applies to the root selector that the new source
        // selection rebuilds.
        setSelectedSchemaSourceID(schemaSourceID);
        setSelectedRootAndProperties(rootID, props);
    }

    /**
     * This method will validate the component. Returning true if
     * the component is available for the user to save and false otherwise.
     * Any issues will be added to the supplied list.
     */
    public boolean validateComponent(List<? super String> errors) {
        // Both checks run, so the caller receives every problem at once.
        String schema = getSelectedSchemaSourceID();
        if (schema == null) {
            errors.add(GHMessages.SchemaLibraryComponent_youMustSelectASchemaFormatter);
        }
        if (rootSelectable == null || !rootSelectable.isRootSelected()) {
            errors.add(GHMessages.SchemaLibraryComponent_youMustSelectAValidRoot);
        }
        // Based on the whole list, so entries the caller added before this call also make the
        // result false.
        return errors.isEmpty();
    }

    public void addListener(SchemaLibraryComponentListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns the values that define the state of this GUI exactly.
     *
     * @return the current state of this GUI.
     */
    public SchemaWizardPanelState getSchemaRootSelectionPanelState() {
        // Refreshed first because the config divider is only read from a live split pane. This
        // captures its current position rather than the position at the last rebuild.
        updateConfigLastDividerLocation();
        final SchemaWizardPanelState state = new SchemaWizardPanelState();
        state.setDividerLocation(splitPane.getDividerLocation());
        state.setConfigDividerLocation(configLastDividerLocation);

        return state;
    }

    /**
     * Sets the state of this GUI exactly to the supplied values.
     *
     * @param state    the state to which to set this GUI.
     */
    public void setSchemaRootSelectionPanelState(SchemaWizardPanelState state) {
        final int location = state.getDividerLocation();
        // A stored location of zero or less counts as unset, and the pane is split at half its
        // width.
        if (location > 0) {
            splitPane.setDividerLocation(location);
        } else {
            GeneralGUIUtils.setSplitPaneLocation(splitPane, 0.5);
        }

        // Not applied here. wrapToSinglePanel uses it the next time a field-expander split pane is
        // built.
        configLastDividerLocation = state.getConfigDividerLocation();
    }

    /**
     * The adaptable is needed by buildSchemaWithDataPanel and both values are passed to resource
     * viewers in addConfigComponents, so call this before selecting schemas that need them.
     */
    public void init(IAdaptable adaptable, IWorkbenchPartSite workbenchPartSite) {
        viewPartOnlyAdaptable = adaptable;
        viewPartOnlyWorkbenchPartSite = workbenchPartSite;
    }

    void refreshSchema(final String schemaSourceID) {
        setSelectedSchemaSourceID(schemaSourceID);
    }

    /**
     * Panels are tried in schemaPanelMap order. Each one is asked to select the ID, and the first
     * whose selection then equals it has its type button selected. If none accepts the ID the
     * selected type does not change.
     */
    void setSelectedSchemaSourceID(final String schemaSourceID) {
        if (schemaSourceID != null) {
            // Iterate over all the selection panels to find the one that contains the ID and
            // select its schema type.
            for (final Entry<String, AbstractSchemaSelectionPanel> entry : schemaPanelMap.entrySet()) {
                final Component componentAt = entry.getValue();
                if (componentAt instanceof AbstractSchemaSelectionPanel) {
                    ((AbstractSchemaSelectionPanel) componentAt).setSelectedSchemaSourceID(schemaSourceID);
                    // ObjectUtils.equals treats two nulls as equal, but schemaSourceID is non-null
                    // in this branch, so only a real match ends the loop.
                    if(ObjectUtils.equals(schemaSourceID, ((AbstractSchemaSelectionPanel) componentAt).getSelectedSchemaSourceID())) {
                        schemaTypeSelectionPanel.setSelectedSchema(entry.getKey());
                        return;
                    }
                }
            }
        } else {
            // Clear the selection on the currently chosen panel
            final Component comp = schemaPanelMap.get(schemaTypeSelectionPanel.getSelectedSchemaType());
            if (comp instanceof AbstractSchemaSelectionPanel) {
                ((AbstractSchemaSelectionPanel) comp).setSelectedSchemaSourceID(schemaSourceID);
            }
        }
    }

    /**
     * A null root ID leaves the current root and properties untouched. props is applied only
     * together with a root, and forcePreferenceSelection runs last so it sees both.
     */
    private void setSelectedRootAndProperties(final String rootID, final SchemaProperties props) {
        if (rootSelectable != null) {
            if (rootID != null) {
                rootSelectable.setSelectedRoot(rootID);
                rootSelectable.setSchemaProperties(props);
                rootSelectable.forcePreferenceSelection();
            }
        }
    }

    /**
     * The schema-with-data preview exists only for field-expander resources, so it is rebuilt from
     * the viewer's live resource only in that case. Listeners are always notified.
     */
    private void handleSchemaChange() {
        if (schemaWithDataPreviewPanel != null && editableResourceViewer != null) {
            final Object resource = editableResourceViewer.getResource();
            if (resource instanceof IFieldExpanderFactory) {
                schemaWithDataPreviewPanel.rebuildPreview((IFieldExpanderFactory) resource);
            }
        }

        fireChangeEvent();
    }

    private void fireChangeEvent() {
        for (SchemaLibraryComponentListener listener : listeners) {
            listener.librarySchemaChanged();
        }
    }

    private void fireSelectionEvent() {
        for (SchemaLibraryComponentListener listener : listeners) {
            listener.schemaSelected();
        }
    }

    /**
     * Rebuilds the panel in the "config" tab. This displays the roots selection
     * and, where applicable, the resource viewer of the selected schema.
     */
    private void rebuildConfigTab() {
        // The divider position is captured before removeAll discards the split pane that holds it.
        updateConfigLastDividerLocation();
        configTab.removeAll();
        // Disposes the previous viewer and clears the previous resource, so addConfigComponents
        // starts from nothing.
        cleanUpCurrentPanel();

        final List<JComponent> components = new ArrayList<JComponent>();
        final JPanel innerPanel = new JPanel(new BorderLayout());
        // The list receives the resource viewer component if there is one, then exactly one root
        // selector or error panel, so it always holds one or two entries.
        rootSelectable = addConfigComponents(innerPanel, components);

        if (components.size() == 1) {
            innerPanel.add(components.get(0), BorderLayout.CENTER);
        } else if (editableResource instanceof IFieldExpanderFactory) {
            innerPanel.add(wrapToSinglePanel(components), BorderLayout.CENTER);
        } else if (components.size() == 2) {
            innerPanel.add(components.get(0), BorderLayout.NORTH);
            innerPanel.add(components.get(1), BorderLayout.CENTER);
        }

        configTab.add(innerPanel, "0,0");
        configTab.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        configTab.invalidate();
        configTab.validate();
    }

    /**
     * The old panel's listener is removed first, so edits in a discarded panel cannot mark the new
     * selection as changed.
     */
    private void rebuildDocTab() {
        if (documentationPanel != null) {
            documentationPanel.removePropertyChangeListener("docFieldChanged", propertyListener);
            documentationPanel = null; // for GC.
        }

        documentationTab.removeAll();
        if (editableResource != null) {
            documentationPanel = new DocumentationPanel(editableResource);
            documentationPanel.addPropertyChangeListener("docFieldChanged", propertyListener);
            documentationTab.add(documentationPanel, "0,0");
        } else {
            documentationTab.add(ErrorPanel.createEtched(GHMessages.SchemaLibraryComponent_noDocumentation), "0,0");
        }
        documentationTab.invalidate();
        documentationTab.validate();
    }

    /**
     * Lists every "operation_resource" item whose cached "dependencies" property names the
     * selected schema. An item is added once per matching entry, so a dependency listed twice
     * appears twice.
     */
    private void rebuildReferenceTab() {
        referencesTab.removeAll();

        final DefaultListModel<String> listModel = new DefaultListModel<String>();
        String selectedSchema = getSelectedSchemaSourceID();
        if (selectedSchema != null) {
            Collection<IApplicationItem> itemsOfType = project.getApplicationModel().getItemsOfType("operation_resource");
            for (IApplicationItem applicationItem : itemsOfType) {
                String property = project.getEditableResourcePropertyCache().getProperty(applicationItem.getID(), "dependencies");
                if (property != null) {
                    Collection<String> splitStringCollection = GeneralUtils.splitStringCollection(property);
                    for (String dependency : splitStringCollection) {
                        if (selectedSchema.equals(dependency)) {
                            listModel.addElement(applicationItem.getID());
                        }
                    }
                }
            }
        }

        // An empty list covers both no selected schema and no referrers, and either way the tab
        // shows the "no references" panel.
        if(!listModel.isEmpty()) {
            JList<String> referrers = new JList<String>(listModel);
            DependencyListRenderer renderer = new DependencyListRenderer(project);
            referrers.setCellRenderer(renderer);
            referrers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            referencesTab.add(new JScrollPane(referrers), "0,0");
        } else {
            referencesTab.add(ErrorPanel.createEtched(GHMessages.SchemaLibraryComponent_noReferences), "0,0");
        }

        referencesTab.invalidate();
        referencesTab.validate();
    }

    /**
     * Creates the action that rebuilds the currently selected schema.
     */
    private Action createRebuildAction() {
        // The action receives this component, so it can reach the current selection when it runs.
        final Action action = new RebuildSchemaAction(project.getSchemaProvider(), this);
        action.putValue(Action.SHORT_DESCRIPTION, GHMessages.SchemaLibraryComponent_rebuildTheCurrentlySelectedSchema);
        return action;
    }

    /**
     * Builds a selection panel for each schema type and registers the panels with
     * the schema type buttons and the card layout.
     */
    private void buildSchemaSelectors() {

        // Panels are ordered by SchemaTypeDescriptor.Comparators.BY_NAME, which fixes both button
        // order and schemaPanelMap order. A descriptor that compares equal to an existing key
        // replaces that key's panel.
        Map<SchemaTypeDescriptor, AbstractSchemaSelectionPanel> tabs = new TreeMap<SchemaTypeDescriptor, AbstractSchemaSelectionPanel>(SchemaTypeDescriptor.Comparators.BY_NAME);

        final SchemaProvider provider = project.getSchemaProvider();
        final Set<SchemaType> allSchemaTypes = filter.findAllCompatibleSchemaTypes(provider);
        final boolean hasRequestedSchemaTypes = !filter.getSchemaTypes().isEmpty();
        final List<String> requestedFormatterIds = new ArrayList<String>();
        // Formatter IDs from the filter are used only when the filter names no schema types.
        // Requested schema types always take priority.
        if( !filter.getFormatterIds().isEmpty() && !hasRequestedSchemaTypes) {
            requestedFormatterIds.addAll(filter.getFormatterIds());
        }

        // requested schema type (e.g. message type)
        final List<SchemaType> requestedSchemaTypes = new ArrayList<SchemaType>();
        if (hasRequestedSchemaTypes) {
            requestedSchemaTypes.addAll(filter.getSchemaTypes());
        }

        for (final SchemaType schemaType : allSchemaTypes) {
            final SchemaTypeDescriptor descriptor = provider.getSchemaTypeDescriptor(schemaType);
            if (descriptor == null) {
                continue;
            }
            if (hasRequestedSchemaTypes) {
                // remove both filters and tracks. Every type that gets a panel here is struck off,
                // and what is left is handled after the formatter loops.
                if (!(requestedSchemaTypes.remove(schemaType))) {
                    // we are only interested in the requested schema types
                    continue;
                }
            }

            // Ungrouped types are project-backed panels that can be disposed and rebuilt. Grouped
            // types get a plain list of the provider's sources of that type.
            if (descriptor.getGroupID() == null) {
                final ProjectSchemaSelectionPanel panel =
                        new ProjectSchemaSelectionPanel(project, schemaType, descriptor.getDescription(),
                                SchemaSourceIDMapperRegistry.get(schemaType), this, deleteActionProvider, rebuildAction) {

                    private static final long	serialVersionUID	= 1L;

                    @Override
                    public String getSelectedNodeFormatterID () {
                        final String formatterName = descriptor.getName();
                        // The "WSDL" type takes its formatter from the current root's schema
                        // properties, so the ID can change as the user picks roots. Other types
                        // ask the filter.
                        if (formatterName.equals("WSDL")) {
							return SOAPUtils.getFormatter(rootSelectable == null ? null : rootSelectable.getSchemaProperties());
                        } else {
                            return filter.findFormatterId(provider, getSchemaType());
                        }
                    }
                };

                disposables.add(panel);
                tabs.put(descriptor, panel);
            } else {
                final Collection<SchemaSource> sources = provider.getSourcesOfSchemaType(schemaType);
                tabs.put(descriptor, new SchemaSourceSelectionPanel(descriptor, sources, project, schemaType, SchemaSourceIDMapperRegistry.get(schemaType)) {

                    private static final long serialVersionUID = 1L;

                    @Override
                    public String getSelectedNodeFormatterID() {
                        return filter.findFormatterId(provider, schemaType);
                    }
                });
            }
        }

        final Map<SchemaTypeDescriptor, List<NodeFormatterFeature>> schemaTypeGroups = new HashMap<SchemaTypeDescriptor, List<NodeFormatterFeature>>();
        final NodeFormatterManager instance = NodeFormatterManager.getInstance();
        for (final String formatterID : requestedFormatterIds) {
            final NodeFormatterFeature nff = instance.getNodeFormatterFeature(formatterID);
            if (nff != null) {
                final SchemaTypeDescriptor descriptor = nff.getDescriptor();
                // Formatters whose descriptor already has a tab are skipped, so each descriptor
                // gets at most one panel.
                if (tabs.get(descriptor) == null) {
                    final SchemaTypeDescriptor nffGroup = instance.getGroupDesciptor(descriptor);
                    if(nffGroup != null) {
                        // Formatters belonging to a group are collected into a single panel for that group
                        List<NodeFormatterFeature> features = schemaTypeGroups.get(nffGroup);
                        if (features == null) {
                            features = new ArrayList<NodeFormatterFeature>();
                            schemaTypeGroups.put(nffGroup, features);
                        }
                        features.add(nff);
                    } else {
                      // Ungrouped formatters get their own panel only when they are message
                      // formats and the provider holds a schema for that panel's selected source.
                      // Otherwise no tab appears for them.
                      if (nff.isMessageFormat()) {
                          final AbstractSchemaSelectionPanel panel = new SingleNodeFormatterSelectionPanel(provider, nff);
                          if (provider.getSchema(panel.getSelectedSchemaSourceID()) != null) {
                              tabs.put(descriptor, panel);
                          }
                      }
                    }
                }
            }
        }

        // One multi-formatter panel per group, listing all the requested formatters collected for
        // it.
        for (final Iterator<Entry<SchemaTypeDescriptor, List<NodeFormatterFeature>>> iterator = schemaTypeGroups.entrySet().iterator(); iterator.hasNext();) {
            Entry<SchemaTypeDescriptor, List<NodeFormatterFeature>> schemaTypeGroup = iterator.next();
            final SchemaTypeDescriptor nffg = schemaTypeGroup.getKey();
            tabs.put(nffg, new MultiNodeFormatterSelectionPanel(nffg.getDescription(), schemaTypeGroup.getValue()));
        }

        // Any requested schema types that are left get a panel listing all the sources of that type.
        if (hasRequestedSchemaTypes) {
            for (final SchemaType schemaType : requestedSchemaTypes) {
                final Collection<SchemaSource> sources = provider.getSourcesOfSchemaType(schemaType);
                // These types had no usable descriptor from the provider, so one is made from the
                // type's text. It is used as both name and, through the message, as description.
                final SchemaTypeDescriptor descriptor = new SchemaTypeDescriptor(schemaType.text(), null, MessageFormat.format(
                        GHMessages.SchemaLibraryComponent_chooseTheSimpleSchemaForMessages, schemaType.text()), null);
                final AbstractSchemaSelectionPanel panel = new SchemaSourceSelectionPanel(descriptor, sources, project, schemaType, SchemaSourceIDMapperRegistry.get(schemaType)) {

                    private static final long serialVersionUID = 1L;

                    @Override
                    public String getSelectedNodeFormatterID() {
                        return filter.findFormatterId(provider, schemaType);
                    }
                };

                tabs.put(descriptor, panel);
            }
        }

        final TransferHandler transferHandler = new SchemaLibraryComponentTransferHandler(createSchemaButton);
        // The same descriptor-to-panel map drives the buttons, the CardLayout cards and
        // schemaPanelMap, so a button's type name always matches a card name and a map key.
        schemaTypeSelectionPanel.setSchemaTypesForPanel(tabs);
        for (final Entry<SchemaTypeDescriptor, AbstractSchemaSelectionPanel> entry : tabs.entrySet()) {
            schemaSelectionPanel.add(entry.getKey().getName(), entry.getValue());
            entry.getValue().setTransferHandler(transferHandler);
            schemaPanelMap.put(entry.getKey().getName(), entry.getValue());
        }
    }

    /**
     * The config tab is filled before it is added, so it shows either a root selector or an error
     * from the start.
     */
    private void buildSchemaInfoTabs() {
        rebuildConfigTab();

        if (showConfigurations) {
            final JComponent sourceTab = create1x1TableComponent();
            sourceTab.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            sourceTab.add(new JScrollPane(schemaFileContents), "0,0");

            // Tab indices 1, 2 and 3 (references, source, documentation) are enabled or disabled
            // by position in TabEnableStateController, so this order must stay in step with it.
            schemaInfoTabs.addTab(GHMessages.SchemaLibraryComponent_config, configTab);
            schemaInfoTabs.addTab(GHMessages.SchemaLibraryComponent_references, referencesTab);
            schemaInfoTabs.addTab(SOURCE_TAB_TITLE, sourceTab);
            schemaInfoTabs.addTab(GHMessages.SchemaLibraryComponent_documentation, documentationTab);
        } else {
            schemaInfoTabs.addTab(GHMessages.SchemaLibraryComponent_roots, configTab);
        }

        // Switching info tabs refreshes the preview, which acts only on the source tab, and
        // rebuilds the references list on every switch.
        schemaInfoTabs.getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                updatePreview();
                rebuildReferenceTab();
            }
        });
    }

    /**
     * Expects exactly two components, the viewer and then the root selector or error panel. The
     * viewer scrolls on top and the other part sits below.
     */
    private JComponent wrapToSinglePanel(final List<JComponent> components) {
        final JComponent topComponent;
        final JComponent bottomComponent = components.get(1);
        final JScrollPane fieldExpanderPanel = new JScrollPane(components.get(0));
        fieldExpanderPanel.setBorder(null);
        topComponent = fieldExpanderPanel;

        // A zero minimum size lets the divider be dragged, or one-touch expanded, right down to
        // the bottom.
        bottomComponent.setMinimumSize(new Dimension());

        final JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topComponent, bottomComponent);
        pane.setOneTouchExpandable(true);
        pane.setDividerSize(10);
        // The last known divider location is reused across rebuilds. If none is known yet and the
        // panel is in a window, half the window height is used.
        refineDividerLocation();
        pane.setDividerLocation(configLastDividerLocation);
        return pane;
    }

    /**
     * The root component's parent is a JTabbedPane only when wrapWithFieldExpander wrapped it, and
     * that tabbed pane sits in the split pane from wrapToSinglePanel. In every other layout the
     * stored value is left unchanged.
     */
    private void updateConfigLastDividerLocation() {
        if (rootSelectable != null) {
            Container parent = rootSelectable.getComponent().getParent();
            if (parent instanceof JTabbedPane) {
                parent = parent.getParent();
                if (parent instanceof JSplitPane) {
                    configLastDividerLocation = ((JSplitPane) parent).getDividerLocation();
                }
            }
        }
    }

    /**
     * The viewer is detached before disposal, so its final events cannot reach resourceListener
     * and mark changes on the next selection.
     */
    private void cleanUpCurrentPanel() {
        if (editableResourceViewer != null) {
            editableResourceViewer.removeResourceViewerListener(resourceListener);
            editableResourceViewer.dispose();
            editableResourceViewer = null;
        }

        editableResource = null;
        schemaWithDataPreviewPanel = null;
    }

    /**
     * Only fills in an unknown location. A window ancestor exists only once the panel is shown, so
     * before that the value stays -1.
     */
    private void refineDividerLocation() {
        if (configLastDividerLocation == -1) {
            final Window windowAncestor = SwingUtilities.getWindowAncestor(mainPanel);
            if (windowAncestor != null) {
                configLastDividerLocation = windowAncestor.getHeight() / 2;
            }
        }
    }

    /**
     * Loads the editable resource and its viewer only when configurations are shown, then always
     * builds the root selector. Any failure while loading the resource is logged, and the roots
     * part is still built.
     */
    private ISchemaRootSelectable addConfigComponents(final Component parent, final List<JComponent> components) {
        final String selectedSchema = getSelectedSchemaSourceID();
        final SchemaProvider schemaProvider = project.getSchemaProvider();
        if (showConfigurations) {
            try {
                editableResource = project.getApplicationModel().getEditableResource(selectedSchema);
                // Resources of types "bw_project_resource" and "dtl_resource" are treated as
                // having no editable resource here, so they get no viewer, documentation panel or
                // save.
                if (editableResource != null && ("bw_project_resource".equals(editableResource.getType())
                		|| "dtl_resource".equals(editableResource.getType()) )) {
                    editableResource = null;
                }
                // The provider can turn the viewer off per schema. The resource still stays set,
                // so documentation and saving keep working.
                if (editableResource != null && schemaProvider.showResourceViewer(selectedSchema)) {
                    editableResourceViewer = editableResource.getResourceViewer();
                    if (editableResourceViewer != null) {
                        editableResourceViewer.init(viewPartOnlyAdaptable, viewPartOnlyWorkbenchPartSite);
                        final JComponent viewerComponent = editableResourceViewer.getViewerComponent(parent);

                        if (editableResource instanceof IFieldExpanderFactory) {
                            // Preferred size for the top half of the field-expander split, so the
                            // viewer does not crowd out the root selector below it.
                            viewerComponent.setPreferredSize(new Dimension(450, 75));
                        }
                        components.add(viewerComponent);
                        editableResourceViewer.addResourceViewerListener(resourceListener);
                    }
                }
            } catch (final Exception ex) {
                Logger.getLogger(SchemaLibraryComponent.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return getSchemaRootSelectable(components, selectedSchema, schemaProvider);
    }

    /**
     * Checks run in order: a selected schema, a configured schema, at least one root left after
     * the filter narrows them, then a registered selector factory. The first failure becomes an
     * error panel, so exactly one component is added either way.
     */
    private ISchemaRootSelectable getSchemaRootSelectable(final Collection<? super JComponent> components, final String schemaName, final SchemaProvider schemaProvider) {
        ISchemaRootSelectable root = null;
        String errorMessage = null;
        if (schemaName == null) {
            errorMessage = GHMessages.SchemaLibraryComponent_noSchemaSelected;
        } else {
            final Schema schema = schemaProvider.getSchema(schemaName);
            if (schema == null) {
                errorMessage = GHMessages.SchemaLibraryComponent_thisSchemaHasNotYetBeenConfigured;
            } else {
                // Roots are narrowed against the active panel's formatter ID. For the "WSDL"
                // override this reads rootSelectable, which at this point still holds the previous
                // selector.
                final RootsModel model = filter.narrowRoots(getSelectedFormatterID(), schema);
                if (model.getRoots().size() == 0) {
                    errorMessage = GHMessages.SchemaLibraryComponent_noRootsAvailable;
                } else {
                    ISchemaRootSelectableFactory schemaRootSelectableFactory = schemaProvider.getSchemaRootSelectableFactoryBySchema(schemaName);
                    if (schemaRootSelectableFactory == null) {
                        errorMessage = GHMessages.SchemaLibraryComponent_noEditorRegistered;
                    } else {
                        TagDataStore tds = new ProjectTagDataStore(project);
                        ProjectBaseDirectory baseDir = new ProjectBaseDirectory(project);
                        ISchemaRootSelectableFactory.Builder builder = schemaRootSelectableFactory.createSchemaRootSelectable(schemaProvider,
                            new ForwardingMessageFieldNodeSettings() {

                                @Override
                                protected MessageFieldNodeSettings delegate() {
                                    return WorkspaceSettings.getInstance();
                                }

                                @Override
                                public int getMaxDepth() {
                                    return 3;
                                }

                                @Override
                                public boolean isIncludeOptionalFields() {
                                    return true;
                                }

                                @Override
                                public int getMaxOptionalFields() {
                                    return SCHEMA_LIBRARY_OPTIONAL_FIELD_LIMIT;
                                }

                                @Override
                                public boolean showOptionalFieldLimitWarning() {
                                    return false;
                                }

                            }, model, historySource, tds,
                            new DefaultTabFactory(schema, historySource, tds, baseDir,
                                new SelectionProviderSupport(), project)).showConfiguration(showConfigurations);

                        builder = builder.previewCustomizer(new AddToDataModelPreviewCustomizer(project.getRoot()));
                        root = builder.build();
                        // For field-expander resources the selector is wrapped in tabs. That
                        // wrapping is what updateConfigLastDividerLocation relies on when it walks
                        // up the parents.
                        components.add(wrapWithFieldExpander(root.getComponent()));
                    }
                }
            }
        }

        if (errorMessage != null) {
            components.add(ErrorPanel.createEtched(errorMessage));
        }

        return root;
    }

    /**
     * Other resources get the selector unwrapped. For field-expander resources a second tab
     * previews the schema with data, and the preview panel is kept so handleSchemaChange can
     * rebuild it after edits.
     */
    private JComponent wrapWithFieldExpander(final JComponent component) {
        if (!(editableResource instanceof IFieldExpanderFactory)) {
            return component;
        }

        JTabbedPane tabs = new JTabbedPane();
        // Adds 3 pixels of empty space outside whatever border the component already has.
        component.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3), component.getBorder()));
        tabs.addTab(GHMessages.SchemaLibraryComponent_schema, component);

        final SchemaWithDataPreviewPanel previewComp = buildSchemaWithDataPanel(editableResource.getID(), (IFieldExpanderFactory) editableResource);
        schemaWithDataPreviewPanel = previewComp;
        previewComp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3), previewComp.getBorder()));
        tabs.addTab(GHMessages.SchemaLibraryComponent_schemaWithData, previewComp);

        return tabs;
    }


    private SchemaWithDataPreviewPanel buildSchemaWithDataPanel(final String id, final IFieldExpanderFactory resource) {
        // Reads models from the adaptable given to init. init must therefore have been called
        // before a field-expander resource reaches this point.
        final ComponentTreeModel unfilteredModel = ComponentTreeModel.class.cast(viewPartOnlyAdaptable.getAdapter(ComponentTreeModel.class));
        final ApplicationModelUIStateModel stateModel = ApplicationModelUIStateModel.class.cast(viewPartOnlyAdaptable.getAdapter(ApplicationModelUIStateModel.class));

        return new SchemaWithDataPreviewPanel(project, unfilteredModel, stateModel, id, resource);
    }

    /**
     * Keeps schemaListener on one panel only, the visible one, so hidden panels cannot trigger
     * rebuilds or vetoes. An empty name stands for no selection on either side.
     */
    private void moveSchemaListener(final String previousTab, final String selectedTab) {
        final Component previousComp = schemaPanelMap.get(previousTab);
        if (!(previousTab.isEmpty()) && previousComp instanceof AbstractSchemaSelectionPanel) {
            ((AbstractSchemaSelectionPanel) previousComp).removeSelectionListener(schemaListener);
        }
        if (!(selectedTab.isEmpty())) {
            final Component schemaSelectionComponent = schemaPanelMap.get(selectedTab);
            if(schemaSelectionComponent instanceof AbstractSchemaSelectionPanel) {
                ((AbstractSchemaSelectionPanel) schemaSelectionComponent).addSelectionListener(schemaListener);
            }
        }
    }

    /**
     * Does nothing unless the selected info tab is the source tab, matched by title, so the
     * preview loads lazily when that tab is opened.
     */
    private void updatePreview() {
        boolean updatePreview = false;
        int index = schemaInfoTabs.getSelectedIndex();
        if(index != -1) {
            updatePreview = SOURCE_TAB_TITLE.equals(schemaInfoTabs.getTitleAt(index));
        }

        if(!updatePreview ) {
            return;
        }

        // The listener is detached before the text is replaced, so loading a preview is not
        // counted as an edit. It is re-attached only for editable inline text.
        schemaFileContents.getDocument().removeDocumentListener(docListener);
        // The error text is shown first and stays unless a source below replaces it, which covers
        // a missing source, empty inline text and a missing URI.
        schemaFileContents.setErrorText(GHMessages.SchemaLibraryComponent_noPreviewAvailable);
        SchemaSource source = project.getSchemaProvider().getSource(getSelectedSchemaSourceID());
        if(source == null) {
            return ;
        }

        if(source.getSourceType() == LocationType.INLINE) {
            if(source.getInlineSource() != null) {
                schemaFileContents.setText(source.getInlineSource());
                schemaFileContents.setEditable(true);
                schemaFileContents.setCaretPosition(0);
                schemaFileContents.getDocument().addDocumentListener(docListener);
            }
            return ;
        }

        URI uri = source.getURI();

        if(uri == null || uri.toString().length() == 0) {
            return;
        }

        // External sources may need a proxy, HTTPS identity and basic authentication, so they take
        // a separate path. Other located sources are loaded straight from their URI.
        if (source instanceof ExternalSchemaSource) {
            updateExternalSchemaSourcePreview((ExternalSchemaSource) source, uri);
        } else {
            schemaFileContents.setSchemaURI(uri.toString(), source.getSourceType(), null);
        }
    }

    /**
     * The proxy from the source's proxy definition is started first and stopped in the outer
     * finally, whether or not loading succeeds.
     */
    private void updateExternalSchemaSourcePreview(ExternalSchemaSource externalSchemaSourcePreview, URI uri) {
        ProxyExtension.ProxyInstance proxy = null;
        try {
            proxy = ProxyExtensionUtils.startProxy(uri, externalSchemaSourcePreview.getProxyDefinition());
            final RestorableSSLContext sslContext = null;
            boolean isSSL = false;
            try {
                // HTTPS is detected on the URI itself or on the URL that a redirect leads to. An
                // IOException here is logged and the preview is tried without SSL.
                if (SSLUtils.isHTTPS(uri.toURL()) ||
                        SSLUtils.isHTTPS(SchemaSourceUtils.getURLFollowRedirect(uri.toURL()))) {
                    isSSL = true;
                }

                externalSchemaSourcePreview.setupBasicAuthentication();

            } catch (IOException e) {
                Logger.getLogger(SchemaLibraryComponent.class.getName()).log(Level.WARNING, e.getMessage(), e);
            }
            try {
            	if (isSSL) {
            		final URI finalUri = uri;
                    // Loading runs inside the source's identity context for that URL. finalUri is
                    // an effectively final copy that the lambda can capture.
                    SSLUtils.runUsingIdentityForUrl(uri.toURL(), externalSchemaSourcePreview.getIdentityProvider(),
                        () -> schemaFileContents.setSchemaURI(finalUri.toString(), externalSchemaSourcePreview.getSourceType(), externalSchemaSourcePreview));
            	} else {
                    schemaFileContents.setSchemaURI(uri.toString(), externalSchemaSourcePreview.getSourceType(), externalSchemaSourcePreview);
            	}
			} finally {
				// Runs after loading, with or without SSL and also on failure, so authentication
				// set up for the preview does not outlive it.
				externalSchemaSourcePreview.teardownBasicAuthenticationContext(sslContext);
			}
        } catch (IOException | ProxyExtension.ProxyCreationFailedException e) {
            // Proxy failures and IO errors during loading are shown in the preview pane and
            // logged.
            schemaFileContents.setErrorText(e.getMessage());
            Logger.getLogger(SchemaLibraryComponent.class.getName()).log(Level.WARNING, e.getMessage(), e);
        } finally {
            ProxyExtensionUtils.stopProxy(proxy);
        }
    }

    /**
     * The single ID of the visible panel's selection. It is null when no panel is registered under
     * the selected type name, which includes an empty type name.
     */
    public String getSelectedSchemaSourceID() {
        final Component componentAt = schemaPanelMap.get(schemaTypeSelectionPanel.getSelectedSchemaType());
        if (componentAt instanceof AbstractSchemaSelectionPanel) {
            final AbstractSchemaSelectionPanel projectComponent = (AbstractSchemaSelectionPanel) componentAt;
            return projectComponent.getSelectedSchemaSourceID();
        }
        return null;
    }

    /**
     * Not all schema selections support the representation of multiple schema selections
     * @return an empty collection if no schema selection panel is active
     */
    public Collection<String> getSelectedSchemaSourceIDs() {
        final Component componentAt = schemaPanelMap.get(schemaTypeSelectionPanel.getSelectedSchemaType());
        if (componentAt instanceof AbstractSchemaSelectionPanel) {
            final AbstractSchemaSelectionPanel projectComponent = (AbstractSchemaSelectionPanel) componentAt;
            return projectComponent.getSelectedSchemaSourceIDs();
        }
        return Collections.emptySet();
    }

    /**
     * An empty type disables rebuilding. An unregistered type name returns early and leaves the
     * action's enabled state unchanged.
     */
    private void updateRebuildAction() {
        final String selectedSchema = schemaTypeSelectionPanel.getSelectedSchemaType();
        if (selectedSchema.isEmpty()) {
            rebuildAction.setEnabled(false);
            return;
        }

        // Is the selected item one of the non-project panels?
        final Component componentAt = schemaPanelMap.get(selectedSchema);
        if (!(componentAt instanceof AbstractSchemaSelectionPanel)) {
            return;
        }

        final AbstractSchemaSelectionPanel projectComponent = (AbstractSchemaSelectionPanel) componentAt;
        rebuildAction.setEnabled(projectComponent.canRebuild());
    }

    /**
     * Matches first by case-insensitive substring, then by treating the search text as a regex
     * against the whole string. For example "XSD" finds "order.xsd" by substring, and "ord.*"
     * finds it by regex.
     */
    private static boolean matchesSearch(final String searchString, final String stringToMatchAgainst) {
        if (stringToMatchAgainst == null) {
            return false;
        }
        if (stringToMatchAgainst.toLowerCase().contains(searchString.toLowerCase())) {
            return true;
        }
        try {
            return stringToMatchAgainst.matches(searchString);
        } catch (PatternSyntaxException e) {
            // the search text is not a valid regular expression
            return false;
        }
    }

    /**
     * Runs on every schema type button change. It moves schemaListener, remembers the type for
     * later instances, enables tabs by the new panel's capabilities, shows its card, and then
     * rebuilds as if a selection had been made.
     */
    private final class TabEnableStateController implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            // This gets called when selection between tabs changes
            final String newSelection  = schemaTypeSelectionPanel.getSelectedSchemaType();
            moveSchemaListener(currentSelectedSchemaType, newSelection);
            currentSelectedSchemaType = newSelection;
            if (!newSelection.isEmpty() && showConfigurations) {
                final AbstractSchemaSelectionPanel component = schemaPanelMap.get(newSelection);
                // Indices 1 to 3 exist only when showConfigurations added the four tabs, hence the
                // guard above.
                schemaInfoTabs.setEnabledAt(1, component.isReferencesSupported());
                schemaInfoTabs.setEnabledAt(2, component.isSourceSupported());
                schemaInfoTabs.setEnabledAt(3, component.isDocumentationSupported());
            }

            final CardLayout cardLayout = (CardLayout) schemaSelectionPanel.getLayout();
            cardLayout.show(schemaSelectionPanel, currentSelectedSchemaType);
            schemaListener.selectionMade();
        }
    }

    public SearchSource getSearchSource() {
        return new AbstractSearchSource() {
            // Hits accumulate across searches until clearResults is called. The count
            // performSearch returns includes any earlier hits.
            private final List<PairValue<String, ResultTypes>> searchResults = new ArrayList<PairValue<String, ResultTypes>> ();

            @Override
            public void clearResults() {
                searchResults.clear();
            }

            @Override
            public int performSearch(final String search) {
                // search through resources
                for (final SchemaSource schemaSource : project.getSchemaProvider().getSources()) {
                    String name = schemaSource.getDisplayName();
                    if(name != null) {
                        // Only the part from the last "/" onward is matched, slash included.
                        // "schemas/order.xsd" is matched as "/order.xsd", so folder names do not
                        // produce hits.
                        int index = name.lastIndexOf("/");
                        if(index != -1) {
                            name = name.substring(index);
                        }
                    }

                    if (matchesSearch(search, name)) {
                        searchResults.add(PairValue.of(schemaSource.getID(), ResultTypes.SCHEMA));
                    }
                }

                // search through formatter types
                for (final String nodeFormatterID : filter.getFormatterIds()) {
                    final SchemaTypeDescriptor desc = NodeFormatterManager.getInstance().getDescriptor(nodeFormatterID);
                    if(desc != null && matchesSearch(search, desc.getName())) {
                        searchResults.add(PairValue.of(nodeFormatterID, ResultTypes.FORMAT));
                    }
                }


                if (searchResults.size() > 0) {
                    // The first hit is selected straight away, so a search also moves the
                    // selection.
                    selectSearchResult(0);
                }

                return searchResults.size();
            }

            @Override
            public void selectSearchResult (final int searchResult) {
                // A call with no results is ignored. An index outside the list otherwise fails in
                // the list's get.
                if (searchResults.isEmpty()) {
                    return;
                }

                PairValue<String, SchemaLibraryComponent.ResultTypes> pairValue = searchResults.get(searchResult);
                if( ResultTypes.FORMAT.equals(pairValue.getSecond()) ) {
                    String selectedFormatterID = getSelectedFormatterID();
                    if (!pairValue.getFirst().equals(selectedFormatterID)) {
                        setSelectedRootAndProperties(pairValue.getFirst(), null);
                    }
                } else {
                    // A schema hit changes the selection only if it is not already selected, which
                    // avoids rebuilding the tabs or prompting about unsaved changes for nothing.
                    String selectedSchema = getSelectedSchemaSourceID();
                    if (!pairValue.getFirst().equals(selectedSchema)) {
                        setSelectedSchemaSourceID(pairValue.getFirst());
                    }
                }
            }
        };
    }

    /**
     * Releases only the project-backed selection panels collected in buildSchemaSelectors. The
     * other panels and the current resource viewer are not disposed here.
     */
    public void dispose () {
        for (final ProjectSchemaSelectionPanel disposable : disposables) {
            disposable.dispose();
        }
    }
}
