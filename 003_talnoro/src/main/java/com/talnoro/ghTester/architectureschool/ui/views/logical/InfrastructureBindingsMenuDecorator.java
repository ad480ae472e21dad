/*
 * Builds the logical view's right-click entries for binding selected logical items to physical
 * resources in each environment. buildMenu first reduces the selection to the physical binding
 * types every selected item supports, via X_getSharedPhysicalBindingTypes. A null result disables
 * the "set binding" submenu. Otherwise the submenu gets one child per environment, holding a
 * "create new" item per shared type plus a name-sorted list of existing resources of those types.
 * Both kinds of item write bindings into that environment's editable resource and save it. A
 * single selection also gets a shortcut to the resource bound in the current environment, and a
 * project without environments gets an item that creates one.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.architectureschool.model.Dependency;
import com.talnoro.ghTester.architectureschool.ui.actions.AddNewEditableResourceOfTypeAction;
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
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.menu.TabbedMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.CollationKey;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Adds popup menu items to the logical view to allow for
 * configuration of {@link Environment environment} infrastructure bindings.
 */
public class InfrastructureBindingsMenuDecorator implements LogicalRightClickMenuDecorator {
	/**
	 * Always true, because buildMenu always adds at least the binding submenu, disabled when
	 * nothing can be bound.
	 */
	@Override
	public boolean willContributeItems(GHTesterWorkspace workspace, View logicalViewPart) {
		return true;
	}

	@Override
	public void buildMenu(JPopupMenu menu, final GHTesterWorkspace workspace, final View logicalViewPart) {
		final List<IApplicationItem> selectedApplicationItems = logicalViewPart.getSelectedApplicationItems();
		Project project = workspace.getProject();

		// Null here covers three cases: an empty selection, a selected item with no binding types,
		// or items whose types do not overlap. Every later branch treats null as nothing to bind.
		Set<String> sharedPhysicalBindingTypes = X_getSharedPhysicalBindingTypes(selectedApplicationItems, project);

        // The shortcut is offered only for exactly one bindable item. The bound id is looked up in
        // the environment the registry currently returns and is passed to the action as it is.
        if (selectedApplicationItems.size() == 1 && sharedPhysicalBindingTypes != null) {
            IApplicationItem clickedItem = selectedApplicationItems.get(0);
            String logicalId = clickedItem.getID();

            Environment env = workspace.getProject().getEnvironmentRegistry().getEnvironment();
            String boundId = env.getBinding(logicalId);

            JMenuItem physical = new JMenuItem();
            physical.setAction(new OpenBoundResourceAction(GHMessages.InfrastructureBindingsMenuDecorator_physicalREsource, logicalId, logicalId, boundId, logicalViewPart, project.getApplicationModel()));

            menu.add(physical);
            menu.addSeparator();
        }

		// hasEnvironment decides between the create-environment item and the per-environment
		// binding submenus.
		boolean hasEnvironment = project.getEnvironmentRegistry().getNumOfEnvironments() > 0;

		List<Dependency> selectedDependencies = logicalViewPart.getSelectedDependencies();
		if (!hasEnvironment) {
			JMenuItem newEnvironmentItem = new JMenuItem(CreateNewEnvironmentManagerAction.LABEL, GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth_add.png"));
			newEnvironmentItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					WorkspaceEnvironmentUtils.showEnvironmentsAndCreate(workspace, logicalViewPart.getViewSite().getPage().getWorkbenchWindow());
				}
			});

			menu.add(newEnvironmentItem);
			// With dependencies selected, the create-environment item is still shown but cannot be
			// used.
			if (!selectedDependencies.isEmpty()) {
				newEnvironmentItem.setEnabled(false);
			}
		}

		TabbedMenu bindingMenu = new TabbedMenu(GHMessages.InfrastructureBindingsMenuDecorator_setBindingIn);
		bindingMenu.setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth.png"));

		// The binding submenu is added even in the else branch, just disabled, so the entry stays
		// visible.
		if (sharedPhysicalBindingTypes != null && hasEnvironment) {
			Map<CollationKey, String> envs = EnvironmentUtils.getSortedEnvironmentNameIdMap(project.getEnvironmentRegistry());
			for (Map.Entry<CollationKey, String> entry : envs.entrySet()) {
				// for each environment - create an entry
				String environmentID = entry.getValue();
				// The display name is recovered from the collation key's source string, while the
				// map value carries the environment id.
				String environmentDisplayName = entry.getKey().getSourceString();

				String environmentDisplayText = environmentDisplayName;
				// The registry's active environment is shown in bold through Swing's HTML label
				// rendering. The plain name is still what X_createNewItem uses in its tooltip.
				if (environmentID.equals(project.getEnvironmentRegistry().getEnvironmentID())) {
					environmentDisplayText = new StringBuilder("<html><b>").append(environmentDisplayText).append("</b></html>").toString();
				}

				final TabbedMenu envMenu = new TabbedMenu(environmentDisplayText);
				envMenu.setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth.png"));

				List<IApplicationItem> itemsOfType = new ArrayList<IApplicationItem>();
				// Each shared type yields one "create new" item. itemsOfType gathers the existing
				// resources of every shared type into one list.
				for (String physicalBindingType : sharedPhysicalBindingTypes) {
					itemsOfType.addAll(project.getApplicationModel().getItemsOfType(physicalBindingType));

					envMenu.add(X_createNewItem(physicalBindingType, workspace, logicalViewPart, environmentID, environmentDisplayName, selectedApplicationItems));
				}

				// The separator and the existing-resource list appear only when at least one
				// resource of a shared type exists.
				if (itemsOfType.size() > 0) {
					envMenu.addSeparator();
				    // The fixed environment is built for the submenu's own environment id, so tags
				    // in resource names resolve with that environment's values rather than the
				    // active one's.
				    HierarchicalEnvironment environmentInstance = HierarchicalEnvironment.createFixed( project, environmentID );
				    NullValueAsTagRefTagDataStore tagDataStore = new NullValueAsTagRefTagDataStore( new EnvironmentTagDataStore(environmentInstance) );
                    TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer( tagDataStore );
                    List<PairValue<String, IApplicationItem>> listToSort = new ArrayList<PairValue<String, IApplicationItem>>();
                    for (IApplicationItem applicationItem : itemsOfType) {
                        // Names come from the cached "selfDescribing" property. If a tag cannot be
                        // found, the exception is swallowed and the unresolved property value is
                        // used as the label.
                        String name = project.getEditableResourcePropertyCache().getProperty(applicationItem.getID(), "selfDescribing");
                        try {
                            name = String.valueOf(replacer.processTaggedString(name));
                        } catch (TagNotFoundException e) {
                        }
                        listToSort.add(PairValue.of(name, applicationItem));
                    }

                    // Sorting ignores case, so resolved names such as "beta", "Alpha" and "gamma"
                    // are listed as Alpha, beta, gamma.
                    Collections.sort(listToSort, new Comparator<PairValue<String, IApplicationItem>>() {
                        @Override
                        public int compare(PairValue<String, IApplicationItem> o1, PairValue<String, IApplicationItem> o2) {
                            return o1.getFirst().compareToIgnoreCase(o2.getFirst());
                        }
                    });

					for (final PairValue<String, IApplicationItem> menuItem : listToSort) {
						JMenuItem bindingMenuItem = new JMenuItem(MessageFormat.format(GHMessages.InfrastructureBindingsMenuDecorator_to, menuItem.getFirst()));
						bindingMenuItem.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								// bind logical element to this resource within
								// this environment
								for (IApplicationItem selectedItem : selectedApplicationItems) {
									try {
										// The cast assumes the id names an
										// EnvironmentEditableResource. Any exception thrown for
										// one item is printed, and the loop moves on to the next
										// item.
										EnvironmentEditableResource editableResource = (EnvironmentEditableResource) project.getApplicationModel().getEditableResource(environmentID);

										String logicalItemID = menuItem.getSecond().getID();
										// A chosen item without an id removes the selected item's
										// binding instead of adding one.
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

						envMenu.add(bindingMenuItem);
					}
				}

				bindingMenu.add(envMenu);
			}
		} else {
			bindingMenu.setEnabled(false);
		}

		menu.add(bindingMenu);
		TabbedMenu.recursiveGroup(bindingMenu);
	}

	/**
	 * Intersects the binding types of all selected items, returning null as soon as the result
	 * cannot be used. For example, A {x, y} and B {y, z} give {y}; adding C {x} empties the set
	 * and returns null. An empty selection skips the loop and returns null.
	 */
	private Set<String> X_getSharedPhysicalBindingTypes(List<IApplicationItem> selectedApplicationItems, Project project) {
		Set<String> groupPhysicalBindingTypes = null;

		if (selectedApplicationItems.size() > 0) {
			for (IApplicationItem applicationItem : selectedApplicationItems) {
				Set<String> physicalBindingTypes = LogicalComponentUtils.getPhysicalBindingTypes(applicationItem, project);
				if (physicalBindingTypes == null || physicalBindingTypes.isEmpty()) {
					return null;
				}

				if (groupPhysicalBindingTypes == null) {
					// first time through
					groupPhysicalBindingTypes = new HashSet<String>(physicalBindingTypes);
				} else {
					// reduce down to shared items
					groupPhysicalBindingTypes.retainAll(physicalBindingTypes);

					if (groupPhysicalBindingTypes.isEmpty()) {
						return null;
					}
				}
			}
		}

		return groupPhysicalBindingTypes;
	}

	/**
	 * The label and tooltip use the type's default display name, and the icon uses the type's
	 * default icon. The listener captures the environment id and the selection as they were when
	 * the menu was built.
	 */
	private JMenuItem X_createNewItem(String physicalType, GHTesterWorkspace workspace, View logicalViewPart, String environmentID, String environmentDisplayText, List<IApplicationItem> selectedApplicationItems) {
		final String defaultDisplayType = EditableResourceManagerUtils.getDefaultDisplayType(physicalType);

		final JMenuItem createNewItem = new JMenuItem(MessageFormat.format(GHMessages.InfrastructureBindingsMenuDecorator_createNew, defaultDisplayType));
		createNewItem.setIcon(GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL(physicalType)));
		createNewItem.setToolTipText(MessageFormat.format(GHMessages.InfrastructureBindingsMenuDecorator_createANewPhysicalBindingEnvironment, defaultDisplayType, environmentDisplayText));
		createNewItem.addActionListener(new CreateItemOfTypeAndAddBindingToEnvironment(workspace, logicalViewPart, physicalType, environmentID, selectedApplicationItems));

		return createNewItem;
	}

	/**
	 * Runs the standard add-new-resource flow for one physical type, then binds each captured
	 * selected item to the new resource in the captured environment.
	 */
	private static class CreateItemOfTypeAndAddBindingToEnvironment implements ActionListener {
		private final GHTesterWorkspace m_workspace;
		private final View m_logicalViewPart;
		private final String m_singleTypeOfBinding;
		private final String m_environmentID;
		private final List<IApplicationItem> m_selectedApplicationItems;

		public CreateItemOfTypeAndAddBindingToEnvironment(GHTesterWorkspace workspace, View logicalViewPart, String singleTypeOfBinding, String environmentID, List<IApplicationItem> selectedApplicationItems) {
			m_workspace = workspace;
			m_logicalViewPart = logicalViewPart;
			m_singleTypeOfBinding = singleTypeOfBinding;
			m_environmentID = environmentID;
			m_selectedApplicationItems = selectedApplicationItems;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			EditableResourceManager manager = EditableResourceManager.getInstance();

			// When no item comes back from the creation flow, nothing is bound.
			IApplicationItem item = AddNewEditableResourceOfTypeAction.addNewEditableResourceOfType(m_workspace, m_logicalViewPart.getViewSite().getPage().getWorkbenchWindow(), m_logicalViewPart.getViewSite(), "default.descriptor", manager.getDescriptor(m_singleTypeOfBinding, "default.descriptor"), manager.getFactory(m_singleTypeOfBinding), null, null);

			if (item != null) {
				try {
					EnvironmentEditableResource envRes = (EnvironmentEditableResource) m_workspace.getProject().getApplicationModel().getEditableResource(m_environmentID);

					// A missing environment resource is skipped silently.
					if (envRes != null) {
						Environment environment = envRes.getEnvironment();

						for (IApplicationItem selectedItem : m_selectedApplicationItems) {
							environment.addBinding(selectedItem.getID(), item.getID());
						}

						// Saved once after all bindings are added, unlike the existing-resource
						// items, which save once per selected item.
						m_workspace.getProject().getApplicationModel().saveEditableResource(m_environmentID, envRes);
					}
				} catch (IllegalStateException e1) {
					Logger.getLogger(InfrastructureBindingsMenuDecorator.class.getName()).log(Level.SEVERE, null, e1);
				}
			}
		}
	}
}
