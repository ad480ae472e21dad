/*
 * Builds the infrastructure-binding part of the logical view popup: an item to open the physical
 * resource bound to a single item, a create-environment item when the project has no environments,
 * and a tabbed "set binding in" menu with one submenu per environment. The binding types shared by
 * all selected items are computed first and decide whether any binding entries are enabled. Each
 * environment submenu offers to create a new resource of each shared type, handled by
 * CreateItemOfTypeAndAddBindingToEnvironment, or to bind to an existing resource of those types.
 * Existing resource names are resolved against that environment's tags. Both paths add bindings
 * for the selected items to the chosen environment and then save it.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.menufactories;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.architectureschool.model.Dependency;
import com.talnoro.ghTester.architectureschool.ui.actions.AddNewEditableResourceOfTypeAction;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalRightClickMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewPart;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.environment.model.HierarchicalEnvironment;
import com.talnoro.ghTester.environment.ui.NullValueAsTagRefTagDataStore;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.environment.model.WorkspaceEnvironmentUtils;
import com.talnoro.ghTester.gui.workspace.environment.ui.actions.CreateNewEnvironmentManagerAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.regression.EnvironmentTagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.menu.TabbedMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.CollationKey;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Adds menus for amending the infrastructure bindings on the selected items.
 */
public class InfrastructureBindingsMenuDecorator implements LogicalRightClickMenuDecorator {

    @Override
    public boolean willContributeItems(final GHTesterWorkspace workspace, final LogicalViewPart logicalViewPart) {
        return true;
    }

    @Override
    public void buildMenu(final JPopupMenu menu, final GHTesterWorkspace workspace, final LogicalViewPart logicalViewPart) {

        final List<IApplicationItem> selectedApplicationItems = logicalViewPart.getSelectedApplicationItems();

        final Project project = workspace.getProject();
        // A null result means no binding type is shared: the selection is empty, some item has no
        // types, or the types do not overlap. Null suppresses the open item and disables the
        // binding menu.
        final Set<String> sharedPhysicalBindingTypes = X_getSharedPhysicalBindingTypes(selectedApplicationItems, project);

        if (selectedApplicationItems.size() == 1 && sharedPhysicalBindingTypes != null) {
            final IApplicationItem clickedItem = selectedApplicationItems.get(0);
            final String logicalId = clickedItem.getID();
            // The binding is read from the registry's current environment. boundId is null when
            // the item is unbound, and OpenBoundResourceAction then disables itself.
            Environment env = workspace.getProject().getEnvironmentRegistry().getEnvironment();
            final String boundId = env.getBinding(logicalId);

            final JMenuItem physical = new JMenuItem();
            // The logical ID is passed twice: once as the ID to select in the diagram after
            // opening, and once as the transport ID.
            physical.setAction(new OpenBoundResourceAction(GHMessages.InfrastructureBindingsMenuDecorator_physicalREsource, logicalId, logicalId, boundId, logicalViewPart, project.getApplicationModel()));
            menu.add(physical);
            menu.addSeparator();
        }

        final boolean hasEnvironment = project.getEnvironmentRegistry().getNumOfEnvironments() > 0;

        final List<Dependency> selectedDependencies = logicalViewPart.getDependencyDecorator().getSelectedDependencies();

        // With no environments, an item to create one is offered instead; it is disabled when any
        // dependency is selected.
        if (!hasEnvironment) {
            final JMenuItem newEnvironmentItem =
                    new JMenuItem(CreateNewEnvironmentManagerAction.LABEL,
                            GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth_add.png"));
            newEnvironmentItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    WorkspaceEnvironmentUtils.showEnvironmentsAndCreate(workspace, logicalViewPart.getViewSite().getPage().getWorkbenchWindow());
                }
            });
            menu.add(newEnvironmentItem);

            if (!selectedDependencies.isEmpty()) {
                newEnvironmentItem.setEnabled(false);
            }
        }

        // This menu is added below whether or not it is enabled, so the entry stays visible.
        // group() is called only after every environment submenu has been added.
        final TabbedMenu bindingMenu = new TabbedMenu(GHMessages.InfrastructureBindingsMenuDecorator_setBindingIn);
        bindingMenu.setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth.png"));

        // Environment submenus are built only when there is a shared binding type and at least one
        // environment; otherwise the whole binding menu is disabled.
        if (sharedPhysicalBindingTypes != null && hasEnvironment) {

            // Each entry maps a collation key, whose source string is the environment's display
            // name, to the environment ID. Submenus follow the map's iteration order.
            final Map<CollationKey, String> envs = EnvironmentUtils.getSortedEnvironmentNameIdMap(project.getEnvironmentRegistry());

            for (final Map.Entry<CollationKey, String> entry : envs.entrySet()) {

                final String environmentID = entry.getValue();
                final String environmentDisplayName = entry.getKey().getSourceString();
                String environmentDisplayText = environmentDisplayName;

                // The registry's current environment is shown in bold through Swing's HTML label
                // rendering; for example, "Dev" becomes "<html><b>Dev</b></html>". The plain name
                // is still passed to the tooltips.
                if (environmentID.equals(project.getEnvironmentRegistry().getEnvironmentID())) {
                    environmentDisplayText = new StringBuilder("<html><b>").append(environmentDisplayText).append("</b></html>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                }

                final JMenu envMenu = new JMenu(environmentDisplayText);
                envMenu.setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth.png"));

                // For each shared type, one create-new item is added and the existing resources of
                // that type are collected. With two shared types, the submenu starts with two
                // create items.
                final List<IApplicationItem> itemsOfType = new ArrayList<IApplicationItem>();
                for (String physicalBindingType : sharedPhysicalBindingTypes) {
                    itemsOfType.addAll(project.getApplicationModel().getItemsOfType(physicalBindingType));
                    envMenu.add(X_createNewItem(physicalBindingType, workspace, logicalViewPart, environmentID, environmentDisplayName,
                        selectedApplicationItems));
                }

                // The separator and the existing-resource items appear only when some resource of
                // a shared type exists; otherwise the submenu holds only the create items.
                if (itemsOfType.size() > 0) {
                    envMenu.addSeparator();

                    // A fixed environment for this ID is built so tag references in resource names
                    // resolve to this environment's values. The replacer is created once per
                    // environment and reused for every listed resource.
                    final HierarchicalEnvironment environmentInstance = HierarchicalEnvironment.createFixed(project, environmentID);

                    NullValueAsTagRefTagDataStore tagDataStore = new NullValueAsTagRefTagDataStore(new EnvironmentTagDataStore(environmentInstance));
                    TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(tagDataStore);
                    for (IApplicationItem applicationItem : itemsOfType) {
                        // The label comes from the cached "selfDescribing" property. If a tag
                        // cannot be found, the unresolved name is shown as it is.
                        String name = project.getEditableResourcePropertyCache().getProperty(applicationItem.getID(), "selfDescribing");
                        try {
                            name = String.valueOf(replacer.processTaggedString(name));
                        } catch (TagNotFoundException e){
                            /* nothing to replace */
                        }
                        final JMenuItem item = new JMenuItem(MessageFormat.format(GHMessages.InfrastructureBindingsMenuDecorator_to, name));
                        item.addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(final ActionEvent e) {
                                // A click binds every selected item to this resource in the chosen
                                // environment, saving after each item. An exception for one item
                                // is printed, and the loop continues with the next item.
                                for (final IApplicationItem selectedItem : selectedApplicationItems) {
                                    try {
                                        final EnvironmentEditableResource editableResource =
                                                (EnvironmentEditableResource) project.getApplicationModel().getEditableResource(environmentID);
                                        final String logicalItemID = applicationItem.getID();
                                        // A null ID on the chosen resource removes the selected
                                        // item's binding instead of adding one.
                                        if (logicalItemID == null) {
                                            editableResource.getEnvironment().removeBinding(selectedItem.getID());
                                        } else {
                                            editableResource.getEnvironment().addBinding(selectedItem.getID(), logicalItemID);
                                        }
                                        project.getApplicationModel().saveEditableResource(editableResource.getID(), editableResource);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        });
                        envMenu.add(item);
                    }
                }
                bindingMenu.add(envMenu);
            }
        } else {
            bindingMenu.setEnabled(false);
        }
        menu.add(bindingMenu);

        bindingMenu.group();
    }

    /**
     * Intersects the physical binding types of all selected items. It returns null for an empty
     * selection, for any item with no types, or once the intersection becomes empty. Example:
     * {A,B} and {B,C} give {B}; a third item with {C} empties the set, so the result is null.
     */
    private Set<String> X_getSharedPhysicalBindingTypes(final List<IApplicationItem> selectedApplicationItems, final Project project) {
        Set<String> groupPhysicalBindingTypes = null;
        if (selectedApplicationItems.size() > 0) {
            for (final IApplicationItem applicationItem : selectedApplicationItems) {
                final Set<String> physicalBindingTypes = LogicalComponentUtils.getPhysicalBindingTypes(applicationItem, project);
                if (physicalBindingTypes == null || physicalBindingTypes.isEmpty()) {
                    //a item does not contain any physicalBinding type so we should not present any "SetBindingIn" related menu item.
                    return null;
                }

                if (groupPhysicalBindingTypes == null) {
                    // The first item's types are copied into a new HashSet, so retainAll narrows
                    // that copy rather than the set that was returned.
                    groupPhysicalBindingTypes = new HashSet<>(physicalBindingTypes);
                } else {
                    groupPhysicalBindingTypes.retainAll(physicalBindingTypes);
                    if (groupPhysicalBindingTypes.isEmpty()) {
                        //if we have multiple items with different binding types they should not share any menu item.
                        return null;
                    }
                }
            }
        }
        return groupPhysicalBindingTypes;
    }

    /**
     * Builds one create-new item for a physical type. Its label and icon come from the type's
     * default display type and icon URL, and its tooltip names the environment by its plain
     * display name.
     */
    private JMenuItem X_createNewItem(final String physicalType, final GHTesterWorkspace workspace, final LogicalViewPart logicalViewPart,
            final String environmentID, final String environmentDisplayText, final List<IApplicationItem> selectedApplicationItems) {
        final String defaultDisplayType = EditableResourceManagerUtils.getDefaultDisplayType(physicalType);

        final JMenuItem createNewItem = new JMenuItem(MessageFormat.format(GHMessages.InfrastructureBindingsMenuDecorator_createNew, defaultDisplayType),
            GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL(physicalType)));
        createNewItem.setToolTipText(MessageFormat.format(GHMessages.InfrastructureBindingsMenuDecorator_createANewPhysicalBindingEnvironment, defaultDisplayType, environmentDisplayText));
        createNewItem.addActionListener(new CreateItemOfTypeAndAddBindingToEnvironment(workspace, logicalViewPart, physicalType, environmentID,
            selectedApplicationItems));
        return createNewItem;
    }

    /**
     * Listener that creates a new resource of one binding type through the shared add-new action,
     * then binds every captured selected item to it in one environment. The selection list is the
     * one captured when the menu was built.
     */
    private static class CreateItemOfTypeAndAddBindingToEnvironment implements ActionListener {

        private final GHTesterWorkspace m_workspace;
        private final LogicalViewPart m_logicalViewPart;
        private final String m_singleTypeOfBinding;
        private final String m_environmentID;
        private final List<IApplicationItem> m_selectedApplicationItems;

        public CreateItemOfTypeAndAddBindingToEnvironment(final GHTesterWorkspace workspace, final LogicalViewPart logicalViewPart,
                final String singleTypeOfBinding, final String environmentID, final List<IApplicationItem> selectedApplicationItems) {
            m_workspace = workspace;
            m_logicalViewPart = logicalViewPart;
            m_singleTypeOfBinding = singleTypeOfBinding;
            m_environmentID = environmentID;
            m_selectedApplicationItems = selectedApplicationItems;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            final EditableResourceManager manager = EditableResourceManager.getInstance();
            // Creation uses the type's "default.descriptor" descriptor and factory. When null is
            // returned, no binding is changed.
            final IApplicationItem item = AddNewEditableResourceOfTypeAction.addNewEditableResourceOfType(m_workspace,
                    m_logicalViewPart.getViewSite().getPage().getWorkbenchWindow(), m_logicalViewPart.getViewSite(),
                    "default.descriptor", manager.getDescriptor(m_singleTypeOfBinding, "default.descriptor"),
                    manager.getFactory(m_singleTypeOfBinding),
                    null, null);

            if (item != null) {
                try {
                    final EnvironmentEditableResource envRes =
                            (EnvironmentEditableResource) m_workspace.getProject().getApplicationModel().getEditableResource(m_environmentID);
                    // Bindings for all selected items are added first, then one save persists
                    // them. If the environment resource is not found, nothing is bound.
                    if (envRes != null) {
                        final Environment environment = envRes.getEnvironment();
                        for (final IApplicationItem selectedItem : m_selectedApplicationItems) {
                            environment.addBinding(selectedItem.getID(), item.getID());
                        }
                        m_workspace.getProject().getApplicationModel().saveEditableResource(m_environmentID, envRes);
                    }
                } catch (IllegalStateException e1) {
                    // Only IllegalStateException is caught; it is logged at SEVERE level.
                    Logger.getLogger(InfrastructureBindingsMenuDecorator.class.getName()).log(Level.SEVERE, null, e1);
                }
            }
        }
    }

}
