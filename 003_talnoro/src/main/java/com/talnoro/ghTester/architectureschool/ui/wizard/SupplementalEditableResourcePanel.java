/*
 * Wizard page that offers three mutually exclusive choices for a supplemental resource: take no
 * action, create a new one edited in an embedded resource viewer, or pick an existing application
 * item of the same type. The constructor builds the viewer from the type's registered factory and
 * fills the list from the project's application model, then lays out only the parts that exist.
 * loadWizardContext restores the choice from wizard context attributes, and validateNext writes
 * the chosen config, type or existing ID back. Radio-button changes enable only the widget that
 * belongs to the selected option.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.MultiPageResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SupplementalEditableResourcePanel extends AbstractSyncSourceWizardPanel {

    /**
     * Shows each list entry, which holds an item ID, as that item's name from the application
     * model; an ID with no matching item is displayed as the raw ID.
     */
    private static final class ResourceIdRenderer extends DefaultListCellRenderer {

        private final IApplicationModel model;

        public ResourceIdRenderer(IApplicationModel model) {
            this.model = model;
        }

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value != null) {
                String id = (String) value;
                IApplicationItem item = model.getItem(id);
                if (item != null) {
                    value = item.getName();
                }
            }

            // The superclass configures this label's text and colours, so returning this hands the
            // configured label back to the list.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            return this;
        }
    }

    private final JRadioButton doNothingOption = new JRadioButton(GHMessages.SupplementalEditableResourcePanel_doNothing);
    private final JRadioButton newComponentOption = new JRadioButton(GHMessages.SupplementalEditableResourcePanel_createNew);
    private final JRadioButton useExistingOption = new JRadioButton(GHMessages.SupplementalEditableResourcePanel_useExisting);

    /**
     * Null when the type has no factory, the factory creates nothing, or the resource has no
     * viewer; every use checks for null.
     */
    private final ResourceViewer<?> resourceViewer;
    /**
     * Entries are item IDs, not names, so getSelectedValue yields an ID ready to store in the
     * context.
     */
    private final JList<String> existingResourcesList;

    public SupplementalEditableResourcePanel(final IWorkbenchWindow window, GHTesterWorkspace workspace, String resourceType) {
        super("supplemental.config.panel");

        final Project project = workspace.getProject();
        resourceViewer = createResourceViewer(resourceType, project);
        existingResourcesList = createExistingResourceList(project, resourceType);

        // buildPanel reads both resourceViewer and the list size, so both must be created first.
        buildPanel(resourceType);
        addListeners();

        // Preselects the first ID so that switching to the existing option already has a value.
        if (existingResourcesList.getModel().getSize() > 0) {
            existingResourcesList.setSelectedIndex(0);
        }

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(doNothingOption);
        buttonGroup.add(newComponentOption);
        buttonGroup.add(useExistingOption);

        // Listeners are already attached, so this fires updateEnabledStates and the list starts
        // disabled while the viewer is enabled.
        newComponentOption.setSelected(true);
    }

    public boolean hasNext() {
        return true;
    }

    /**
     * Precedence is a stored existing ID, then a stored new config, then a viewer whose content is
     * already valid; otherwise no action is selected.
     */
    public void loadWizardContext(WizardContext context) {
        Object existingId = context.getAttribute(NewEditableResourceWizard.EXISTING_SUPPLEMENTAL_RESOURCE_ID);
        if (existingId != null) {
            useExistingOption.setSelected(true);
            existingResourcesList.setSelectedValue(existingId, true);

        } else {
            Object newConfig = context.getAttribute(NewEditableResourceWizard.NEW_SUPPLEMENTAL_RESOURCE_CONFIG);
            if (newConfig != null) {
                newComponentOption.setSelected(true);

            } else {
                // A throwaway list receives the validation messages, so probing the viewer here
                // shows the user nothing.
                if (resourceViewer != null && resourceViewer.isContentValid(new ArrayList<String>())) {
                    newComponentOption.setSelected(true);

                } else {
                    doNothingOption.setSelected(true);
                }
            }
        }
    }

    /**
     * Returns false to block the step, adding messages for the user. Example: with "use existing"
     * selected and no list selection, a message is added and the context is left untouched.
     */
    @Override
    public boolean validateNext(List<String> messages) {
        Config requiredConfig = null;
        String requiredType = null;
        String existingId = null;

        if (newComponentOption.isSelected() && resourceViewer != null) {
            if (!resourceViewer.isContentValid(messages)) {
                return false;
            }

            // Saving before saveState makes the serialised config reflect the viewer's edits.
            resourceViewer.doSave();

            requiredConfig = new SimpleXMLConfig();
            ((EditableResource) resourceViewer.getResource()).saveState(requiredConfig);
            requiredType = ((EditableResource) resourceViewer.getResource()).getType();

        } else if (useExistingOption.isSelected()) {
            existingId = existingResourcesList.getSelectedValue();
            if (existingId == null) {
                messages.add(GHMessages.SupplementalEditableResourcePanel_nothingSelected);
                return false;
            }
        }

        // All three attributes are written each time, and those unrelated to the chosen option get
        // null, so a choice made on an earlier pass does not remain; "do nothing" stores null in
        // all three.
        getWizardContext().setAttribute(NewEditableResourceWizard.NEW_SUPPLEMENTAL_RESOURCE_CONFIG, requiredConfig);
        getWizardContext().setAttribute("supplemental.type", requiredType);
        getWizardContext().setAttribute(NewEditableResourceWizard.EXISTING_SUPPLEMENTAL_RESOURCE_ID, existingId);
        return true;
    }

    private void buildPanel(String resourceType) {
        this.setLayout(new BorderLayout());

        // One column; the rows are the do-nothing button, a gap, the new button, a gap, the
        // viewer, a gap, the existing button, a gap, and the list taking the remaining height.
        double[][] layout = new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL } };

        JPanel optionsPanel = new JPanel(new TableLayout(layout));
        optionsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        optionsPanel.add(doNothingOption, "0,0");
        optionsPanel.add(newComponentOption, "0,2");
        if (resourceViewer != null) {
            optionsPanel.add(resourceViewer.getViewerComponent(this), "0,4");
        }
        // With no items of this type, neither the existing option nor its list is added, so that
        // option cannot be chosen.
        if (existingResourcesList.getModel().getSize() > 0) {
            optionsPanel.add(useExistingOption, "0,6");
            optionsPanel.add(new JScrollPane(existingResourcesList), "0,8");
        }
        add(optionsPanel, BorderLayout.CENTER);

        String defaultDisplayType = EditableResourceManagerUtils.getDefaultDisplayType(resourceType);
        String text = GHMessages.SupplementalEditableResourcePanel_bannerText;

        add(GeneralGUIUtils.createBannerPanel(defaultDisplayType, text), BorderLayout.NORTH);
    }

    private void addListeners() {
        ItemListener updateItemListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                updateEnabledStates();
            }
        };

        doNothingOption.addItemListener(updateItemListener);
        newComponentOption.addItemListener(updateItemListener);
        useExistingOption.addItemListener(updateItemListener);
    }

    /**
     * Each widget is enabled only while its own option is selected.
     */
    private void updateEnabledStates() {
        existingResourcesList.setEnabled(useExistingOption.isSelected());
        if (resourceViewer != null) {
            resourceViewer.setEnabled(newComponentOption.isSelected());
        }
    }

    /**
     * Returns null if the factory is missing, the factory creates no resource, or the resource has
     * no viewer.
     */
    private static ResourceViewer<?> createResourceViewer(String resourceType, final Project project) {
        EditableResourceFactory factory = EditableResourceManager.getInstance().getFactory(resourceType);
        EditableResource res = null;
        if (factory != null) {
            res = factory.create(project);
        }
        if (res != null) {
            ResourceViewer<?> resourceViewer = res.getResourceViewer();
            if (resourceViewer != null) {
                // A multi-page viewer is restricted to its configuration tab.
                if (resourceViewer instanceof MultiPageResourceViewer) {
                    ((MultiPageResourceViewer) resourceViewer).withPages(MultiPageResourceViewer.CONFIGURATION_TAB_NAME);
                }

                return resourceViewer;
            }
        }

        return null;
    }

    /**
     * A null or empty item collection yields an empty list, which buildPanel then hides.
     */
    private static JList<String> createExistingResourceList(final Project project, String resourceType) {
        DefaultListModel<String> listModel = new DefaultListModel<String>();

        IApplicationModel appModel = project.getApplicationModel();
        Collection<IApplicationItem> itemsOfType = appModel.getItemsOfType(resourceType);
        if (itemsOfType != null && itemsOfType.size() > 0) {
            for (IApplicationItem applicationItem : itemsOfType) {
                listModel.addElement(applicationItem.getID());
            }
        }

        JList<String> list = new JList<String>(listModel);
        // Single selection means getSelectedValue identifies exactly one chosen item.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new ResourceIdRenderer(appModel));

        return list;
    }

}
