/*
 * Adds a hide-dependencies submenu and an edit-filters item to the logical view's right-click
 * menu. Selected dependencies are folded into the selected items by adding each one's source and
 * target items. That combined list sets both the labels and the actions of the three filter
 * entries. Each action reads the view's dependency filter properties, maps item IDs to filter-type
 * strings (merging with an existing opposite direction into the combined type), and hands the
 * properties back to the view. With nothing selected the submenu is added disabled, and the edit
 * item hands off to FilterAction.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.dependencies;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.architectureschool.model.Dependency;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalRightClickMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.View;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A menu decorator for the dependency-view filters.
 */
public class DependencyMenuDecorator implements LogicalRightClickMenuDecorator {

    /**
     * Resolved against the "com.talnoro.ghTester" bundle when the submenu icon is loaded.
     */
    public static final String NEW_FILTER_ICON_PATH = "com/talnoro/ghTester/diagramming/funnel_new.png"; //$NON-NLS-1$

    /**
     * Always true, so this decorator adds its entries for every workspace and view.
     */
    @Override
    public boolean willContributeItems(GHTesterWorkspace workspace, View logicalViewPart) {
        return true;
    }
    
    /**
     * @see com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalRightClickMenuDecorator#buildMenu(javax.swing.JPopupMenu, com.talnoro.ghTester.gui.workspace.GHTesterWorkspace,
     *      com.talnoro.ghTester.architectureschool.ui.views.logical.View)
     */
    @Override
    public void buildMenu(JPopupMenu menu, final GHTesterWorkspace workspace, final View logicalViewPart) {
        
        final JMenu filterMenu = new JMenu(GHMessages.DependencyMenuDecorator_hideDependencies);
        filterMenu.setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", NEW_FILTER_ICON_PATH));
        
        final List<Dependency> selectedDependencies = logicalViewPart.getSelectedDependencies();
        final List<IApplicationItem> selectedApplicationItems = logicalViewPart.getSelectedApplicationItems();

        // This guard is what makes totalSelection.get(0) below valid: every selected item or
        // dependency adds at least one element to the combined list.
        if (selectedDependencies.size() != 0 || selectedApplicationItems.size() != 0) {
            // Calculate the total 'selection' in one list.
            final List<IApplicationItem> totalSelection = new ArrayList<>(selectedApplicationItems);
            final IApplicationModel applicationModel = workspace.getProject().getApplicationModel();

            // Each dependency adds its target and then its source, and the contains checks keep
            // every item once. For example, a selected item A plus a dependency A->B gives [A, B],
            // not [A, B, A].
            for (Dependency dependency : selectedDependencies) {
                 // Add the target of the dependency
                final IApplicationItem toItem = applicationModel.getItem(dependency.getToResourceID());
                if (!totalSelection.contains(toItem)) {
                    totalSelection.add(toItem);
                }
                // Add the source of the dependency
                final IApplicationItem fromItem = applicationModel.getItem(dependency.getFromResourceID());
                if (!totalSelection.contains(fromItem)) {
                    totalSelection.add(fromItem);
                }
            }

            // Stops at the first "operation_resource" item. The from-source entry is enabled only
            // when this is true, because its action changes nothing but operation items.
            boolean containsOperations = false;
            for (IApplicationItem applicationItem : totalSelection) {
                if(applicationItem.getType().equals("operation_resource"))
                {
                	containsOperations = true;
                	break;
                }
            }
            final IApplicationItem firstSelectedItem = totalSelection.get(0);
            final String firstSelectedType = firstSelectedItem.getType();
            
            // If the whole selection is one operation, the label names it. Otherwise, if exactly
            // one dependency and no items are selected, the label names that dependency's source.
            // A single dependency normally yields two items, so it reaches the second branch
            // rather than the first. All other selections keep the generic plural label.
            String dependenciesFromString = GHMessages.DependencyMenuDecorator_fromSelectedResources;        
            if (containsOperations && totalSelection.size() == 1 && firstSelectedType.equals("operation_resource")) {
                dependenciesFromString = MessageFormat.format(GHMessages.DependencyMenuDecorator_from, firstSelectedItem.getName());
            } else if (selectedDependencies.size() == 1 && selectedApplicationItems.size() == 0) {
                Dependency dependency = selectedDependencies.get(0); 
                dependenciesFromString = MessageFormat.format(GHMessages.DependencyMenuDecorator_from, applicationModel.getItem(dependency.getFromResourceID()).getName());
            }
            
            final JMenuItem filterItemsFromTheSource = new JMenuItem(dependenciesFromString);
            filterItemsFromTheSource.setEnabled(containsOperations);
            // Only operation items are changed. With no entry an item becomes FROM_ONLY, and
            // TO_ONLY becomes BOTH. FROM_ONLY and BOTH are left as they are, so repeated clicks
            // change nothing.
            filterItemsFromTheSource.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    
                    final Properties properties = logicalViewPart.getDependencyFilterProperties();
                    
                    for (IApplicationItem applicationItem : totalSelection) {
                        
                        if(applicationItem.getType().equals("operation_resource"))
                        {                        
                            Object object = properties.get(applicationItem.getID());
                            if(object == null) {
                                properties.setProperty(applicationItem.getID(), DependencyFilterModel.FilterType.FROM_ONLY_FILTER.getType());
                            } else if (object.equals(DependencyFilterModel.FilterType.TO_ONLY_FILTER.getType())) {
                                properties.setProperty(applicationItem.getID(), DependencyFilterModel.FilterType.BOTH_TO_AND_FROM_FILTER.getType());
                            }
                        }
                    }
                    
                    // Passes the edited properties back to the view so that it can apply the new
                    // filter state.
                    logicalViewPart.setDependencyFilterProperties(properties);
                }
                
            });

            // A single item is named directly. A lone dependency names its target, with the file
            // extension trimmed from the name.
            String dependenciesEndingAtString = GHMessages.DependencyMenuDecorator_onSelectedResources;
            if (totalSelection.size() == 1) {
                dependenciesEndingAtString = MessageFormat.format(GHMessages.DependencyMenuDecorator_on, firstSelectedItem.getName());
            } else if (selectedDependencies.size() == 1 && selectedApplicationItems.size() == 0) {
                Dependency dependency = selectedDependencies.get(0);
                dependenciesEndingAtString = MessageFormat.format(GHMessages.DependencyMenuDecorator_on, FileUtilities.trimExtension(applicationModel.getItem(dependency.getToResourceID()).getName()));
            }
            
            final JMenuItem filterItemsToTheTarget = new JMenuItem(dependenciesEndingAtString);
            // Inside this branch totalSelection always holds at least one item, so this entry is
            // enabled.
            filterItemsToTheTarget.setEnabled(totalSelection.size() > 0);
            // Unlike the from-source action, this one marks every item in the combined selection,
            // whatever its type. No entry becomes TO_ONLY, and FROM_ONLY becomes BOTH.
            filterItemsToTheTarget.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Properties properties = logicalViewPart.getDependencyFilterProperties();
                    
                    for (IApplicationItem applicationItem : totalSelection) {
                        Object object = properties.get(applicationItem.getID());
                        if(object == null) {
                            properties.setProperty(applicationItem.getID(), DependencyFilterModel.FilterType.TO_ONLY_FILTER.getType());
                        } else if (object.equals(DependencyFilterModel.FilterType.FROM_ONLY_FILTER.getType())) {
                            properties.setProperty(applicationItem.getID(), DependencyFilterModel.FilterType.BOTH_TO_AND_FROM_FILTER.getType());                        
                        }
                    }
                    
                    logicalViewPart.setDependencyFilterProperties(properties);
                }
                
            });

            // The label shows the display type from the "logical.descriptor" descriptor of the
            // logical type of either the single item or the lone dependency's target.
            String filterTypesString =  GHMessages.DependencyMenuDecorator_onSelectedResourceTypes;
            if (totalSelection.size() == 1) {
                String firstSelectedLogicalType = LogicalComponentUtils.getLogicalItemType(firstSelectedItem, workspace.getProject());
            
                filterTypesString = MessageFormat.format(GHMessages.DependencyMenuDecorator_onAll, EditableResourceManager.getInstance().getDescriptor(firstSelectedLogicalType, "logical.descriptor").getDisplayType());                        
            } else if (selectedDependencies.size() == 1 && selectedApplicationItems.size() == 0) {
                Dependency dependency = selectedDependencies.get(0);
                final IApplicationItem item = applicationModel.getItem(dependency.getToResourceID());
                            
                final String property = LogicalComponentUtils.getLogicalItemType(item, workspace.getProject());
                filterTypesString = MessageFormat.format(GHMessages.DependencyMenuDecorator_onAll, EditableResourceManager.getInstance().getDescriptor(property, "logical.descriptor").getDisplayType());                
            }
                
            final JMenuItem filterItemsByTheTargetType = new JMenuItem(filterTypesString);
            // Builds the set of logical types in the selection, then marks every item the view
            // holds whose type is in that set, using the same TO_ONLY/BOTH merge. Selecting one
            // item of type T therefore filters all T items in the view, including those not
            // selected.
            filterItemsByTheTargetType.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    
                    Properties properties = logicalViewPart.getDependencyFilterProperties();
                    
                    HashSet<String> types = new HashSet<String>();
                    for (IApplicationItem applicationItem : totalSelection) {
                        final String type = LogicalComponentUtils.getLogicalItemType(applicationItem, workspace.getProject());
                        types.add(type);
                    }
                    List<IApplicationItem> allItems = logicalViewPart.getAllItems();
                    
                    for (IApplicationItem applicationItem : allItems) {                    
                        
                        final String type = LogicalComponentUtils.getLogicalItemType(applicationItem, workspace.getProject());
                        if(types.contains(type)) {
                            Object object = properties.get(applicationItem.getID());
                            if(object == null) {
                                properties.setProperty(applicationItem.getID(), DependencyFilterModel.FilterType.TO_ONLY_FILTER.getType());
                            } else if (object.equals(DependencyFilterModel.FilterType.FROM_ONLY_FILTER.getType())) {
                                properties.setProperty(applicationItem.getID(), DependencyFilterModel.FilterType.BOTH_TO_AND_FROM_FILTER.getType());                        
                            }
                        }
                    }

                    logicalViewPart.setDependencyFilterProperties(properties);                                        
                }
            });
            
            filterMenu.add(filterItemsFromTheSource);
            filterMenu.add(filterItemsToTheTarget);
            filterMenu.add(filterItemsByTheTargetType);
        } else {
            // The submenu is still added below, but disabled and with no children.
            filterMenu.setEnabled(false);
        }

        // Added whatever the selection, so filters can be edited even when nothing is selected.
        final JMenuItem editFilters = new JMenuItem(GHMessages.DependencyMenuDecorator_editFilter);
        editFilters.setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", FilterAction.ICON_PATH));
        // The unfiltered tree model comes from the page input's adapter.
        editFilters.addActionListener(new FilterAction(workspace, logicalViewPart, logicalViewPart.getViewSite().getPage().getInput().getAdapter(ComponentTreeModel.class)));
        
        menu.add(filterMenu);
        menu.add(editFilters);
    }
}
